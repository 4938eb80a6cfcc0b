/*
 * Copies the checkbox's selected state into the owning TwitchSubEvent's resub flag whenever an
 * event reaches it, ignoring the event itself; TwitchSubEvent.buildPane installs it as a
 * mouse-click handler.
 */
package app.twitch.event;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;

final class ResubToggleHandler implements EventHandler<Event> {
	private TwitchSubEvent owner;
	private final CheckBox checkBox;
	
	ResubToggleHandler(final TwitchSubEvent instance, final CheckBox reSub) {
		this.owner = instance;
		this.checkBox = reSub;
	}

	@Override
	public final void handle(final Event event) {
		this.owner.resub = this.checkBox.isSelected();
	}

}
