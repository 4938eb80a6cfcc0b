/*
 * Copies the checkbox's selected state into the owning TwitchSubEvent's giftSub flag whenever an
 * event reaches it, ignoring the event itself; TwitchSubEvent.buildPane installs it as a
 * mouse-click handler.
 */
package app.twitch.event;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;

final class GiftSubToggleHandler implements EventHandler<Event> {
	private TwitchSubEvent owner;
	private final CheckBox checkBox;
	
	GiftSubToggleHandler(final TwitchSubEvent instance, final CheckBox giftSub) {
		this.owner = instance;
		this.checkBox = giftSub;
	}

	@Override
	public final void handle(final Event event) {
		this.owner.giftSub = this.checkBox.isSelected();		
	}

}
