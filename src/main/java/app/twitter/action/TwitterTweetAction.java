/*
 * Rule action that posts a tweet built from a text template and an optional image file path.
 * execute resolves the template's variables against the run's ActionData, attaches the image when
 * the file exists, and sends the update through the client from twitterManager's factory. Both
 * values are stored as JSON under KEY_TEXT_TO_TWEET and KEY_FILE_TO_TWEET and set through the
 * getters and setters. buildPane draws them read-only as a column of rows: header, text, image and
 * footer.
 */
package app.twitter.action;

import app.core.base.action.AbstractAction;
import app.core.data.ActionData;
import app.core.logging.Logger;
import app.core.style.palette.ColorPalette;
import app.frames.Messages;
import app.util.ColorUtil;
import app.util.VariableResolver;

import java.awt.Color;
import java.io.File;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.json.JSONObject;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public final class TwitterTweetAction extends AbstractAction {
	private String text, filePath;

	@Override
	public final void execute(ActionData actionData) {
		// With no factory there is no client, so nothing is sent.
		if(twitterManager.getFactory() == null) {
			Logger.getInstance().error("Twitter", "User is not authenticated to Twitter. Go to settings to add your Twitter account.");
			return;
		}

		Twitter twitter = twitterManager.getFactory().getInstance();
		try {
			// Only the outgoing tweet is resolved; text itself keeps its template, so the next run
			// resolves it afresh.
			StatusUpdate status = new StatusUpdate(VariableResolver.resolve(text, actionData));
			// The path must trim to at least two characters and name an existing file, else the
			// tweet goes out as text alone with no error; a path of " a " trims to one character
			// and is skipped.
			if(filePath != null && filePath.trim().length() > 1) {
				File file = new File(filePath);

				if(file.exists())
					status.setMedia(file);

			}

			// The logged text is the one the service returns in its response, not the local
			// template.
			Status response = twitter.updateStatus(status);
			Logger.getInstance().info("Twitter", "Successfully updated the status to [" + response.getText() + "].");
		} catch (TwitterException e ) {
			Logger.getInstance().error("Twitter", "Tweet failed: " + e.getLocalizedMessage());
		} catch(IllegalStateException e) {
			// An IllegalStateException from the client is logged as a missing account.
			Logger.getInstance().error("Twitter", "User is not authenticated to Twitter. Go to settings to add your Twitter account.");
		}
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final String getText() {
		return text;
	}

	@Override
	public final String serialize() {
		return toJson().toString();
	}
	
	@Override
	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put("KEY_TYPE", "KEY_TWITTER_TWEET");
		// org.json drops keys put with null, so an unset text or path is left out, and deserialize
		// then keeps the current value for it.
		json.put("KEY_TEXT_TO_TWEET", text);
		json.put("KEY_FILE_TO_TWEET", filePath);

		return json;
	}
	
	@Override
	public final void deserialize(String actionString) {
		JSONObject json = new JSONObject(actionString);

		if(json.has("KEY_TEXT_TO_TWEET"))
			text = json.getString("KEY_TEXT_TO_TWEET");

		if(json.has("KEY_FILE_TO_TWEET"))
			filePath = json.getString("KEY_FILE_TO_TWEET");
	}

	@Override
	public final String getDisplayText() {
		return "[" + getTypeName() + "] " + getPreview();
	}

	@Override
	public final String getTypeName() {
		return "Twitter Tweet";
	}
	
	@Override
	public final String getPreview() {		
		String toView = "";
		
		if(text == null)
			return toView;

		toView = text;

		String end = "...";
		int maxLength = 35;
		
		// Texts strictly under 35 characters are shown whole; one of 35 characters or more is cut
		// to its first 35 and followed by "...", so a 35-character text shows all of it plus the
		// dots.
		if(toView.length() < maxLength) {
			end = "";
			maxLength = toView.length();
		}
		
		return toView.substring(0, maxLength) + end;
	}
	
	@Override
	public final Color getPrimaryColor() {
		return ColorPalette.getPrimary(8);
	}

	@Override
	public final Color getSecondaryColor() {
		return ColorPalette.getSecondary(8);
	}
	
	public final String getFilePath() {
		return filePath;
	}

	public final void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public final boolean isMultiRow() {
		return true;
	}

	@Override
	public final Pane buildPane(int border, int initialMargin, int margin, int topRadius, int bottomRadius) {

		String color = ColorUtil.toCss(getPrimaryColor());
		String alpha = ColorUtil.toCss(getSecondaryColor());
		
		HBox hBox = new HBox();
		hBox.setSpacing(0);


		VBox vBox = new VBox();
		hBox.getChildren().add(vBox);
		
		Label prefix = new Label(Messages.getString("TwitterTweetAction.changes_prefix"));

		// Radii in CSS order top-left, top-right, bottom-right, bottom-left round just the
		// header's top corners; the footer rounds the bottom ones.
		prefix.setStyle("-fx-background-color: " + color + ";"
				+ "-fx-background-radius: " + topRadius + " " + bottomRadius + " 0 0;	"
				+ "-fx-pref-height: 36px;-fx-padding: 0 0 0 20;-fx-pref-width: 400" +
				"px;-fx-text-fill: #ffffff;-fx-font-weight: bold;");
		vBox.getChildren().add(prefix);
		
		// 18px per line of tweet text
		String originalTextSplit [] = text != null ? text.split("\r\n|\r|\n") : new String[0];
		int height = originalTextSplit.length * 18;
		
		// No text row is added for a null or empty text, so the header sits directly on the image
		// row or the footer.
		if(text != null && !text.isEmpty()) {
			HBox titleBox = new HBox();

			// The three cells' widths, 200 + 180 + 20, add up to the 400px of the header and
			// footer, so the rows line up.
			Label titlePrefix = new Label(Messages.getString("TwitterTweetAction.title_will_be"));
			
			titlePrefix.setStyle("-fx-background-color: " + color + ";	"
					+ "-fx-pref-height: " + height + "px;"
					+ "-fx-padding: 0 20 0 20;-fx-pref-width: 200px;-fx-text-fill: #ffffff;");
			titleBox.getChildren().add(titlePrefix);
			

			Label labelWithAction = new Label(text);
			
			labelWithAction.setStyle("-fx-background-color: " + alpha + ";	"
					+ "-fx-pref-height: " + height + "px;"
					+ "-fx-padding: 0 20 0 20;-fx-pref-width: 180px;-fx-text-fill: #ffffff;");
			titleBox.getChildren().add(labelWithAction);
			

			Label suffix = new Label("");

			suffix.setStyle("-fx-background-color: " + color + ";	"
					+ "-fx-pref-height: " + height + "px;"
					+ "-fx-pref-width: 20px;");
			titleBox.getChildren().add(suffix);
			
			vBox.getChildren().add(titleBox);
		}
		
		if(filePath != null && !filePath.isEmpty()) {
			HBox cmdBox = new HBox();

			Label cmdPrefix = new Label(Messages.getString("TwitterTweetAction.attached_image"));

			cmdPrefix.setStyle("-fx-background-color: " + color + ";	"
					+ "-fx-pref-height: 72px;"
					+ "-fx-padding: 0 20 0 20;-fx-pref-width: 200" +
					"px;-fx-text-fill: #ffffff;");
			cmdBox.getChildren().add(cmdPrefix);
			

			HBox argBox = new HBox();

			argBox.setStyle("-fx-background-color: "
					+ alpha + ";" + " -fx-pref-height: 72px;"
					+ "-fx-padding: 0 20 0 20;-fx-pref-width: 180" +
					"px;-fx-text-fill: #ffffff;");
			cmdBox.getChildren().add(argBox);
			

			ImageView imview = new ImageView();
			File file = new File(filePath);
			// The image is scaled to fit within 400 by 64 with its ratio kept and smoothing on,
			// which leaves it inside the 72px row.
			Image image = new Image(file.toURI().toString(), 400.0, 64.0, true, true);

			imview.setImage(image);
			imview.setPreserveRatio(true);
			argBox.getChildren().add(imview);

			Label cmdSuffix = new Label("");

			cmdSuffix.setStyle("-fx-background-color: " + color + ";	"
					+ "-fx-pref-height: 72px;"
					+ "-fx-pref-width: 20px;");
			cmdBox.getChildren().add(cmdSuffix);
			
			vBox.getChildren().add(cmdBox);
		}
		
		Label suffix = new Label("");

		suffix.setStyle("-fx-background-color: " + color + ";"
				+ "-fx-background-radius: 0 0 " + topRadius + " " + bottomRadius + ";  "
				+ "-fx-pref-height: 16px;-fx-padding: 0 0 0 20;-fx-pref-width: 400" +
				"px;-fx-text-fill: #ffffff;-fx-font-weight: bold;");
		vBox.getChildren().add(suffix);
		

		// Only a top margin is set on the column.
		HBox.setMargin(vBox, new Insets(initialMargin, 0, 0, 0));
		

		return hBox;
	}

}
