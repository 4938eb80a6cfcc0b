/*
 * Copies the checkbox's selected state into the owning TwitchSubEvent's tierPrime flag whenever an
 * event reaches it, ignoring the event itself; TwitchSubEvent.buildPane installs it as a
 * mouse-click handler.
 */
package app.twitch.event;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;

final class TierPrimeToggleHandler implements EventHandler<Event> {
	private TwitchSubEvent owner;
	private final CheckBox checkBox;
	
	TierPrimeToggleHandler(final TwitchSubEvent instance, final CheckBox tier_prime) {
		this.owner = instance;
		this.checkBox = tier_prime;
	}

	@Override
	public final void handle(final Event event) {
		this.owner.tierPrime = this.checkBox.isSelected();		
	}
	
}
