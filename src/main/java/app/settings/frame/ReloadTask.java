/*
 * Reloads the settings frame when run, on whatever thread runs it.
 */
package app.settings.frame;

final class ReloadTask implements Runnable {
  private SettingsFrame settingsFrame;

  ReloadTask(SettingsFrame settingsframe) {
    this.settingsFrame = settingsframe;
  }

  @Override
  public final void run() {
    settingsFrame.reload();
  }
}
