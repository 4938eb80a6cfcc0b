/*
 * Copies the checkbox's selected state into the owning TwitchSubEvent's anonGiftSub flag whenever
 * an event reaches it, ignoring the event itself; TwitchSubEvent.buildPane installs it as a
 * mouse-click handler.
 */
package app.twitch.event;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;

final class AnonGiftSubToggleHandler implements EventHandler<Event> {
	private TwitchSubEvent owner;
	private final CheckBox checkBox;
	
	AnonGiftSubToggleHandler(final TwitchSubEvent instance, final CheckBox anonGifSub) {
		this.owner = instance;
		this.checkBox = anonGifSub;
	}

	@Override
	public final void handle(final Event event) {
		this.owner.anonGiftSub = this.checkBox.isSelected();
	}
}
