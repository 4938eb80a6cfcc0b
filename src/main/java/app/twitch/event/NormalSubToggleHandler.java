package app.twitch.event;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;

/**
 * Copies the normal sub checkbox state into the owner's normalSub after each mouse click.
 */
final class NormalSubToggleHandler implements EventHandler<Event> {
	private TwitchSubEvent owner;
	private final CheckBox checkBox;

	NormalSubToggleHandler(final TwitchSubEvent instance, final CheckBox normalSub) {
		this.owner = instance;
		this.checkBox = normalSub;
	}

	@Override
	public final void handle(final Event event) {
		this.owner.normalSub = this.checkBox.isSelected();
	}

}
