/*
 * Copies the checkbox's selected state into the owning TwitchSubEvent's regiftSub flag whenever an
 * event reaches it, ignoring the event itself; TwitchSubEvent.buildPane installs it as a
 * mouse-click handler.
 */
package app.twitch.event;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;

final class RegiftSubToggleHandler implements EventHandler<Event> {
	private TwitchSubEvent owner;
	private final CheckBox checkBox;
	
	RegiftSubToggleHandler(final TwitchSubEvent instance, final CheckBox reGifSub) {
		this.owner = instance;
		this.checkBox = reGifSub;
	}

	@Override
	public final void handle(final Event event) {
		this.owner.regiftSub = this.checkBox.isSelected();
	}
}
