/*
 * Rule action that renames the signed-in Twitter profile. The name is kept in profileName, saved
 * and restored as JSON under kPN, and on execute its variables are resolved against the run's
 * ActionData before it is sent as the new profile name. buildPane creates the edit field, and the
 * field's listener is how typed text reaches profileName, which execute, toJson and getPreview all
 * read.
 */
package app.twitter.action;

import app.core.base.action.AbstractAction;
import app.core.data.ActionData;
import app.core.logging.Logger;
import app.core.style.palette.ColorPalette;
import app.core.ui.widgets.InsertField;
import app.frames.Messages;
import app.util.ColorUtil;
import app.util.VariableResolver;

import java.awt.Color;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

import twitter4j.TwitterException;

public class TwitterSetProfileNameAction extends AbstractAction {
	private InsertField nameField;
	private String profileName;
	
	@Override
	public final void execute(ActionData actionData) {
		try {
			// Without a factory there is no client to get, so the action logs and stops instead of
			// calling the service.
			if(twitterManager.getFactory() == null) {
				Logger.getInstance().error("Twitter", "User is not authenticated to Twitter. Go to settings to add your Twitter account.");
				return;
			}

			twitter4j.Twitter twitter = twitterManager.getFactory().getInstance();

			// Only the name argument is filled; the three nulls go to the URL, location and
			// description parameters of twitter4j's updateProfile.
			twitter.updateProfile(VariableResolver.resolve(profileName, actionData), null, null, null);
			
			Logger.getInstance().info("Twitter", "Successfully updated the status to [" + profileName + "].");
		} catch (TwitterException e ) {
			Logger.getInstance().error("Twitter", "Failed to update user profile... " + e.getLocalizedMessage());
		} catch(IllegalStateException e) {
			// An IllegalStateException from the client is reported with the same message as a
			// missing factory.
			Logger.getInstance().error("Twitter", "User is not authenticated to Twitter. Go to settings to add your Twitter account.");
		}
		
	}

	@Override
	public final String serialize() {
		return toJson().toString();
	}
	
	@Override
	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put("KEY_TYPE", "KEY_TWITTER_SET_PROFILE_NAME");
		
		// org.json drops a key put with a null value, so an unset name is written without kPN.
		json.put("kPN", profileName);
		

		return json;
	}
	
	@Override
	public final void deserialize(String actionString) {
		JSONObject json = new JSONObject(actionString);

		// A missing kPN leaves profileName as it was rather than clearing it.
		if(json.has("kPN"))
			profileName = json.getString("kPN");
	}

	@Override
	public final String getDisplayText() {
		return "[" + getTypeName() + "] " + getPreview();
	}

	@Override
	public final String getTypeName() {
		return "Twitter Profile Name";
	}
	
	@Override
	public final String getPreview() {		
		if(profileName == null)
			return "";

		String end = "...";
		int maxLength = 35;
		
		// Names of 35 characters or fewer are shown whole; a 40-character name becomes its first
		// 35 characters plus "...", 38 in all.
		if(profileName.length() <= maxLength) {
			end = "";
			maxLength = profileName.length();
		}
		
		return profileName.substring(0, maxLength) + end;
	}
	
	@Override
	public final Color getPrimaryColor() {
		return ColorPalette.getPrimary(8);
	}

	@Override
	public final Color getSecondaryColor() {
		return ColorPalette.getSecondary(8);
	}

	@Override
	public final boolean isMultiRow() {
		return false;
	}

	@Override
	public final Pane buildPane(int border, int initialMargin, int margin, int topRadius, int bottomRadius) {
		String color = ColorUtil.toCss(getPrimaryColor());
		String alpha = ColorUtil.toCss(getSecondaryColor());
		
		HBox box = new HBox();
		box.setSpacing(0);

		Label prefix = new Label(Messages.getString("TwitterSetProfileNameAction.prefix"));
		
		// CSS radii run top-left, top-right, bottom-right, bottom-left, so only the left corners
		// of the row are rounded here and the panel rounds the right ones.
		prefix.setStyle("-fx-background-color: " + color + ";"
				+ "-fx-background-radius: " + topRadius + " 0 0 " + bottomRadius + "; "
				+ "-fx-pref-height: 36px;-fx-padding: 0 0 0 20;-fx-text-fill: #ffffff;");

		box.getChildren().add(prefix);
		

		StackPane pannel = new StackPane();
		pannel.setStyle("-fx-background-color: " + color + ";"
				+ "	-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 0 10 10 0;-fx-text-fill: #ffffff;");
		
		nameField = new InsertField();
		nameField.applyColors(alpha, color);
		// Only keep real changes of the entered name; the rules editor sees the edit, and the name
		// is sent when the rule runs
		nameField.getInput().textProperty().addListener((observable, oldValue, newValue) -> { 
			// The field starts at "", so filling in the saved name counts as a change, and so does a
			// change in letter case alone.
			if(oldValue == null || !oldValue.equals(newValue)) {
				profileName = newValue;
				nameField.fitInputWidth();
			}
		});
		
		// The listener is added first so that loading the saved name goes through it and sizes the
		// field to that name.
		nameField.setValue(profileName);
		nameField.fitInputWidth();
		
		pannel.getChildren().add(nameField);
		

		box.getChildren().add(pannel);
		
		// Both cells get the same top and bottom margins so they line up in one row.
		HBox.setMargin(prefix, new Insets(initialMargin, 0, margin, 0));
		HBox.setMargin(pannel, new Insets(initialMargin, 0, margin, 0));
		
		return box;
	}
	
}
