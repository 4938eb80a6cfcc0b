/*
 * Copies the checkbox's selected state into the owning TwitchSubEvent's tierOne flag whenever an
 * event reaches it, ignoring the event itself; TwitchSubEvent.buildPane installs it as a
 * mouse-click handler.
 */
package app.twitch.event;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;

final class TierOneToggleHandler implements EventHandler<Event> {
	private TwitchSubEvent owner;
	private final CheckBox checkBox;
	
	TierOneToggleHandler(final TwitchSubEvent instance, final CheckBox sub_tier_1) {
		this.owner = instance;
		this.checkBox = sub_tier_1;
	}

	@Override
	public final void handle(final Event event) {
		this.owner.tierOne = this.checkBox.isSelected();		
	}
	
}
