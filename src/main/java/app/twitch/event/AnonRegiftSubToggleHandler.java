/*
 * Copies the checkbox's selected state into the owning TwitchSubEvent's anonRegiftSub flag
 * whenever an event reaches it, ignoring the event itself; TwitchSubEvent.buildPane installs it as
 * a mouse-click handler.
 */
package app.twitch.event;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;

final class AnonRegiftSubToggleHandler implements EventHandler<Event> {
	private TwitchSubEvent owner;
	private final CheckBox checkBox;
	
	AnonRegiftSubToggleHandler(final TwitchSubEvent instance, final CheckBox anonRegiftSub) {
		this.owner = instance;
		this.checkBox = anonRegiftSub;
	}

	@Override
	public final void handle(final Event event) {
		this.owner.anonRegiftSub = this.checkBox.isSelected();
	}
}
