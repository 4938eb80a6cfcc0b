package app.tasks.common.callback;

/**
 * Told when a task has finished.
 */
public interface TaskCallback {

    void onComplete();
}
