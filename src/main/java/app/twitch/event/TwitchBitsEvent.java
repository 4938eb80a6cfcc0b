/*
 * Defines a configurable trigger action that holds a range of bits counts, from minBits to
 * maxBits, plus a comparison string. toJson writes the range under short keys and loadSettings
 * reads them back. When no upper bound is stored, loadSettings turns the comparison into a range.
 * buildPane builds a JavaFX strip with two text fields whose listeners parse the input back into
 * the range fields and then call handleEvent, which notifies the inherited listener. The
 * description text always reflects the current field values.
 */
package app.twitch.event;

import app.core.data.ActionData;
import app.core.actions.base.AbstractAction;
import app.core.theme.palette.ColorScheme;
import app.frames.Messages;
import app.util.Browser;
import app.util.ColorUtil;

import java.awt.Color;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

@SuppressWarnings("serial")
public class TwitchBitsEvent extends AbstractAction {

	/**
	 * Lower end of the range. It starts at 0, and the editor field clamps it to 0 or more.
	 */
	private int minBits;
	/**
	 * Upper end of the range. A value of -1 means no bound is set, and loadSettings then derives a
	 * bound from comparison.
	 */
	private int maxBits;
	/**
	 * Only "=", ">" and "<" are handled by loadSettings, ignoring case. Any other value leaves a
	 * -1 upper bound as it is.
	 */
	private String comparison;
	
	/**
	 * Created anew on each buildPane call. Their text listeners write parsed values into minBits
	 * and maxBits.
	 */
	private TextField minField;
	private TextField maxField;
	
	public TwitchBitsEvent() {
		this.minBits = 0;
		this.maxBits = -1;
		this.comparison = "=";
	}
	
	@Override
	public final String getEventType() {
		return "ON_TWITCH_BITS_EVENT";
	}

	@Override
	public final void handleEvent(final ActionData data) {
		// The editor's text listeners call this after storing each new value.
		notifyListener(listener);
	}

	@Override
	public final String toJsonString() {
		return this.toJson().toString();
	}

	@Override
	public final JSONObject toJson() {
		// Writes the key TwA for the minimum, TwAE for the maximum and TwC for the comparison,
		// which are the same keys loadSettings reads. Because TwAE is always written, a saved
		// object skips the comparison conversion on reload unless its maximum was -1.
		JSONObject jBlob = new JSONObject();
		jBlob.put("KEY_TYPE", this.getEventType());
		jBlob.put("TwA", this.minBits);
		jBlob.put("TwAE", this.maxBits);
		jBlob.put("TwC", this.comparison);
		return jBlob;
	}

	@Override
	public final void loadSettings(final String json) {
		// Each key is optional, and an absent key keeps the field's current value. On a new object
		// that means the constructor defaults of 0, -1 and "=". org.json's getInt and getString
		// throw if a present key holds an unconvertible value.
		JSONObject jBlob = new JSONObject(json);
		if (jBlob.has("TwA")) {
			this.minBits = jBlob.getInt("TwA");
		}
		if (jBlob.has("TwAE")) {
			this.maxBits = jBlob.getInt("TwAE");
		}
		if (jBlob.has("TwC")) {
			this.comparison = jBlob.getString("TwC");
		}
		// Without a stored upper bound, turn the comparison setting into a range
		if (this.maxBits == -1) {
			// Example with TwA 50 and no TwAE: "=" gives the range 50 to 50, ">" gives 51 to
			// 100000, and "<" gives 0 to 49.
			if (this.comparison.equalsIgnoreCase("=")) {
				this.maxBits = this.minBits;
			} else if (this.comparison.equalsIgnoreCase(">")) {
				this.minBits = this.minBits + 1;
				this.maxBits = 100000;
			} else if (this.comparison.equalsIgnoreCase("<")) {
				this.maxBits = this.minBits - 1;
				this.minBits = 0;
			}
		}
	}

	@Override
	public final String getLabel() {
		return this.getDescription();
	}

	@Override
	public final String getTitle() {
		return "On Twitch Bits spend event";
	}

	@Override
	public final String getDescription() {
		// Built from the live fields. For example, a loaded ">" with 50 reads "between 51 and
		// 100000".
		return "When Twitch bits received between " + this.minBits + " and " + this.maxBits;
	}

	@Override
	public final Color getBackgroundColor() {
		return ColorScheme.getBackground(0);
	}

	@Override
	public final Color getTextColor() {
		return ColorScheme.getForeground(0);
	}

	public final int getMinBits() {
		return this.minBits;
	}
	
	public final int getMaxBits() {
		return this.maxBits;
	}
	
	@Override
	public final boolean isRepeatable() {
		return false;
	}

	@Override
	public final boolean isConfigurable() {
		return true;
	}

	@Override
	public final Pane buildPane(final int leftInset, final int topInset, final int centerInset, final int rightInset, final int bottomInset) {
		// Lays out four children in one row: the prefix label, the min field, the "and" label and
		// the max field. Only the first label rounds its top-left corner and only the max pane its
		// top-right, so the row reads as one rounded block.
		final TwitchBitsEvent instance = this;
		final String sectionColour = ColorUtil.toHex(this.getBackgroundColor());
		final String fontColour = ColorUtil.toHex(this.getTextColor());
		final HBox paneRoot = new HBox(0.0D);	
		final Label lblMin = new Label(Messages.getString("OnNewTwitchBitsEvent.prefix_text"));
		lblMin.setStyle("-fx-background-color: " + sectionColour + ";"
					+ "-fx-background-radius: 10 0 0 0; -fx-pref-height: 36px;-fx-padding: 0 0 0 20;-fx-text-fill: #ffffff;");
		paneRoot.getChildren().add(lblMin);
		final StackPane pane_Min = new StackPane();
        pane_Min.setStyle("-fx-background-color: " + sectionColour + ";" + "\t-fx-pref-height: 36px;-fx-background-radius: 0 0 0 0;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");
        instance.minField = new TextField();
        // Consuming the request keeps the field from showing its context menu.
        instance.minField.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, (event) -> {
            event.consume();
        });
        instance.minField.setStyle("-fx-background-color: " + fontColour + ";"
        		    + "-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
        instance.minField.textProperty().addListener((observable, oldText, newText) -> { 
            // Empty or non-numeric text parses to 0 and negatives clamp to 0, so "abc" or "-5"
            // stores 0. The field is then resized to fit its text and handleEvent runs with the
            // inherited eventData.
            if (!oldText.equalsIgnoreCase(newText)) {
                int i;
                try {
                    i = Integer.parseInt(newText);
                } catch (NumberFormatException e) {
                    i = 0;
                }
                instance.minBits = Math.max(0, i);
                Browser.resizeToText(instance.minField, 0);
                handleEvent(eventData);
            }
        });
        // The new field starts empty, so setting its text after the listener is attached fires the
        // listener once, which means building the pane calls handleEvent. A negative stored value
        // is shown as 0 and stored as 0.
        instance.minField.setText(String.valueOf(Math.max(0, instance.minBits)));
        Browser.resizeToText(instance.minField, 0);
        pane_Min.getChildren().add(instance.minField);
        paneRoot.getChildren().add(pane_Min);
        final Label lblAnd = new Label(Messages.getString("OnNewTwitchBitsEvent.and"));
        lblAnd.setStyle("-fx-background-color: " + sectionColour + ";"
					+ "-fx-background-radius: 0 0 0 0; -fx-pref-height: 36px;-fx-padding: 0 0 0 0;-fx-text-fill: #ffffff;");
		paneRoot.getChildren().add(lblAnd);
		final StackPane pane_Max = new StackPane();
        pane_Max.setStyle("-fx-background-color: " + sectionColour + ";" + "\t-fx-pref-height: 36px;-fx-background-radius: 0 10 0 0;-fx-padding: 0 20 0 10;-fx-text-fill: #ffffff;");
        instance.maxField = new TextField();
        instance.maxField.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, (event) -> {
            event.consume();
        });
        instance.maxField.setStyle("-fx-background-color: " + fontColour + ";"
        		    + "-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
        instance.maxField.textProperty().addListener((observable, oldText, newText) -> { 
            if (!oldText.equalsIgnoreCase(newText)) {
                int i;
                try {
                    i = Integer.parseInt(newText);
                } catch (NumberFormatException e) {
                    i = 0;
                }
                instance.maxBits = Math.max(0, i);
                Browser.resizeToText(instance.maxField, 0);
                handleEvent(eventData);
            }
        });
        // As with the min field, a maxBits of -1 is shown as "0" and the listener then stores 0.
        // Building the pane therefore replaces -1 with 0.
        instance.maxField.setText(String.valueOf(Math.max(0, instance.maxBits)));
        Browser.resizeToText(instance.maxField, 0);
        pane_Max.getChildren().add(instance.maxField);
        paneRoot.getChildren().add(pane_Max);
        
		// Each child gets topInset above and centerInset below, with no horizontal margin.
		HBox.setMargin(lblMin, new Insets(topInset, 0.0D, centerInset, 0.0D));
		HBox.setMargin(pane_Min, new Insets(topInset, 0.0D, centerInset, 0.0D));
		HBox.setMargin(lblAnd, new Insets(topInset, 0.0D, centerInset, 0.0D));
		HBox.setMargin(pane_Max, new Insets(topInset, 0.0D, centerInset, 0.0D));
		return paneRoot;
	}

}
