package app.settings.frame;

/**
 * Wraps the frame's reload as a Runnable, like ReloadTask.
 */
final class RefreshTask implements Runnable {
  private SettingsFrame settingsFrame;

  RefreshTask(SettingsFrame settingsframe) {
    this.settingsFrame = settingsframe;
  }

  @Override
  public final void run() {
    settingsFrame.reload();
  }
}
