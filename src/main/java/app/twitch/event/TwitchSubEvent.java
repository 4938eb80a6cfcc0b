/*
 * Defines a configurable trigger action that stores which Twitch subscription kinds and tiers are
 * enabled as boolean flags. toJson and loadSettings carry the flags under short keys, and a
 * missing prime key falls back to the tier one flag. isSubTypeSelected and isTierSelected map
 * numeric IDs onto the flags. buildPane builds two checkbox columns. Each box is seeded from its
 * flag and paired with one of the package's toggle handlers, which writes its state back into the
 * flag on a mouse click, so later toJson calls see the user's choices.
 */
package app.twitch.event;

import app.core.data.ActionData;
import app.core.actions.base.AbstractAction;
import app.core.theme.palette.ColorScheme;
import app.frames.Messages;
import app.util.ColorUtil;

import java.awt.Color;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.json.JSONObject;

@SuppressWarnings("serial")
public class TwitchSubEvent extends AbstractAction {

	/**
	 * Package-private so the toggle handlers in this package can write them directly. Every
	 * subtype starts enabled except the two regift kinds.
	 */
	boolean normalSub = true;
	boolean resub = true;
	boolean giftSub = true;
	boolean anonGiftSub = true;
	boolean regiftSub = false;
	boolean anonRegiftSub = false;
	
	/**
	 * All four tier flags start enabled. isTierSelected reads them by tier ID.
	 */
	boolean tierPrime = true;
	boolean tierOne = true;
	boolean tierTwo = true;
	boolean tierThree = true;
	
	@Override
	public final void handleEvent(ActionData data) {
		
	}

	@Override
	public final String getEventType() {
		return "ON_TWITCH_NEW_SUB_EVENT";
	}

	@Override
	public final String toJsonString() {
		return this.toJson().toString();
	}

	@Override
	public final JSONObject toJson() {
		// Every flag is always written, each under its own key; loadSettings reads the same keys
		// back.
		JSONObject jBlob = new JSONObject();
		jBlob.put("KEY_TYPE", this.getEventType());
		jBlob.put("kSTN", this.normalSub);
		jBlob.put("kSTR", this.resub);
		jBlob.put("kSTG", this.giftSub);
		jBlob.put("kSTAG", this.anonGiftSub);
		jBlob.put("kSTARG", this.anonRegiftSub);
		jBlob.put("kSTRG", this.regiftSub);
		jBlob.put("kTP", this.tierPrime);
		jBlob.put("kT1", this.tierOne);
		jBlob.put("kT2", this.tierTwo);
		jBlob.put("kT3", this.tierThree);
		return jBlob;
	}

	@Override
	public final void loadSettings(final String json) {
		// Each absent key leaves its flag unchanged, so a partial object keeps the defaults for
		// the flags it omits.
		JSONObject jBlob = new JSONObject(json);
		if (jBlob.has("kSTN")) {
			this.normalSub = jBlob.getBoolean("kSTN");
		}
		if (jBlob.has("kSTR")) {
			this.resub = jBlob.getBoolean("kSTR");
		}
		if (jBlob.has("kSTG")) {
			this.giftSub = jBlob.getBoolean("kSTG");
		}
		if (jBlob.has("kSTAG")) {
			this.anonGiftSub = jBlob.getBoolean("kSTAG");
		}
		if (jBlob.has("kSTARG")) {
			this.anonRegiftSub = jBlob.getBoolean("kSTARG");
		}
		if (jBlob.has("kSTRG")) {
			this.regiftSub = jBlob.getBoolean("kSTRG");
		}
		
		if (jBlob.has("kT1")) {
			this.tierOne = jBlob.getBoolean("kT1");
		}
		if (jBlob.has("kT2")) {
			this.tierTwo = jBlob.getBoolean("kT2");
		}
		if (jBlob.has("kT3")) {
			this.tierThree = jBlob.getBoolean("kT3");
		}
		// Without a stored prime setting, prime follows the tier one setting
		if (jBlob.has("kTP")) {
			this.tierPrime = jBlob.getBoolean("kTP");
		} else if (this.tierOne) {
			this.tierPrime = true;
		} else {
			this.tierPrime = false;
		}
	}

	@Override
	public final String getLabel() {
		return this.getDescription();
	}

	@Override
	public final String getTitle() {
		return "On Twitch New Sub event";
	}

	@Override
	public final String getDescription() {
		return "On New Twitch Subcriber Event";
	}

	@Override
	public final Color getBackgroundColor() {
		return ColorScheme.getBackground(0);
	}

	@Override
	public final Color getTextColor() {
		return ColorScheme.getForeground(0);
	}

	@Override
	public final boolean isRepeatable() {
		return false;
	}

	@Override
	public final boolean isConfigurable() {
		return true;
	}
	
	/**
	 * IDs 1 to 6 map to normal, resub, gift, anonymous gift, regift and anonymous regift, in that
	 * order. Any other ID, such as 0 or 7, returns false.
	 */
	public final boolean isSubTypeSelected(final int typeID) {
		boolean selected = false;
		switch (typeID) {
		case 1:
			selected = this.normalSub;
			break;
		case 2:
			selected = this.resub;
			break;
		case 3:
			selected = this.giftSub;
			break;
		case 4:
			selected = this.anonGiftSub;
			break;
		case 5:
			selected = this.regiftSub;
			break;
		case 6:
			selected = this.anonRegiftSub;
			break;
		}
		return selected;
	}
	
	/**
	 * ID 1 means prime, and 1000, 2000 and 3000 mean tiers one to three. For example, 2000 returns
	 * tierTwo, while 2 or 0 returns false.
	 */
	public final boolean isTierSelected(final int tierID) {
		boolean selected = false;
		switch (tierID) {
		case 1:
			selected = this.tierPrime;
			break;
		case 1000:
			selected = this.tierOne;
			break;
		case 2000:
			selected = this.tierTwo;
			break;
		case 3000:
			selected = this.tierThree;
			break;
		}
		return selected;
	}

	@Override
	public final Pane buildPane(final int leftInset, final int topInset, final int centerInset, final int rightInset, final int bottomInset) {
		final TwitchSubEvent instance = this;
		final String sectionColour = ColorUtil.toHex(this.getBackgroundColor());
		final String fontColour = ColorUtil.toHex(this.getTextColor());
		final HBox paneRoot = new HBox(0.0D);
		// The row holds a label, then the subtype column, then a second label, then the tier
		// column. The left label rounds the top-left corner and the tier column rounds the
		// top-right.
		final Label lblTrg = new Label(Messages.getString("OnNewSubscriberEvent.event_text"));
		lblTrg.setStyle("-fx-background-color: " + sectionColour + ";" + "-fx-background-radius: 10 0 0 0;-fx-pref-height: 150px;-fx-padding: 11 0 0 20;-fx-text-fill: #ffffff;");
		paneRoot.getChildren().add(lblTrg);
        lblTrg.setAlignment(Pos.TOP_CENTER);
        final VBox sectionBTriggers = new VBox();
        sectionBTriggers.setStyle("-fx-background-color: " + sectionColour + ";-fx-padding: 7 5 4 20;-fx-text-fill: #ffffff;");
        // Each box starts from its flag. Its handler copies the box's selected state back into
        // that same flag on a mouse click.
        final CheckBox normalSub = AbstractAction.createCheckBox(Messages.getString("Twitch.sub_type_normal"), sectionColour, fontColour);
        normalSub.setSelected(instance.normalSub);
        normalSub.setOnMouseClicked(new NormalSubToggleHandler(instance, normalSub));
        final CheckBox reSub = AbstractAction.createCheckBox(Messages.getString("Twitch.sub_type_resub"), sectionColour, fontColour);
        reSub.setSelected(instance.resub);
        reSub.setOnMouseClicked(new ResubToggleHandler(instance, reSub));
        final CheckBox giftSub = AbstractAction.createCheckBox(Messages.getString("Twitch.sub_type_gift_sub"), sectionColour, fontColour);
        giftSub.setSelected(instance.giftSub);
        giftSub.setOnMouseClicked(new GiftSubToggleHandler(instance, giftSub));
        final CheckBox anonGifSub = AbstractAction.createCheckBox(Messages.getString("Twitch.sub_type_anon_gift_sub"), sectionColour, fontColour);
        anonGifSub.setSelected(instance.anonGiftSub);
        anonGifSub.setOnMouseClicked(new AnonGiftSubToggleHandler(instance, anonGifSub));
        final CheckBox anonReGifSub = AbstractAction.createCheckBox(Messages.getString("Twitch.sub_type_anon_regift_sub"), sectionColour, fontColour);
        anonReGifSub.setSelected(instance.anonRegiftSub);
        anonReGifSub.setOnMouseClicked(new AnonRegiftSubToggleHandler(instance, anonReGifSub));
        final CheckBox reGifSub = AbstractAction.createCheckBox(Messages.getString("Twitch.sub_type_regift_sub"), sectionColour, fontColour);
        reGifSub.setSelected(instance.regiftSub);
        reGifSub.setOnMouseClicked(new RegiftSubToggleHandler(instance, reGifSub));
        // This call sets the display order, which differs from creation order: the regift box
        // appears before the anonymous gift box.
        sectionBTriggers.getChildren().addAll(normalSub, reSub, giftSub, reGifSub, anonGifSub, anonReGifSub);
        VBox.setMargin(normalSub, new Insets(2.0D, 2.0D, 2.0D, 2.0D));
        VBox.setMargin(reSub, new Insets(2.0D, 2.0D, 2.0D, 2.0D));
        VBox.setMargin(giftSub, new Insets(2.0D, 2.0D, 2.0D, 2.0D));
        VBox.setMargin(reGifSub, new Insets(2.0D, 2.0D, 2.0D, 2.0D));
        VBox.setMargin(anonGifSub, new Insets(2.0D, 2.0D, 2.0D, 2.0D));
        VBox.setMargin(anonReGifSub, new Insets(2.0D, 2.0D, 2.0D, 2.0D));
        paneRoot.getChildren().add(sectionBTriggers);
        final Label lblConditions = new Label(Messages.getString("OnNewSubscriberEvent.prefix_tier_selection"));
        lblConditions.setStyle("-fx-background-color: " + sectionColour + ";" + "-fx-background-radius: 0 0 0 0;-fx-pref-height: 150px;-fx-padding: 11 0 0 20;-fx-text-fill: #ffffff;");
        paneRoot.getChildren().add(lblConditions);
        lblConditions.setAlignment(Pos.TOP_CENTER);
        final VBox sectionConditions = new VBox();
        sectionConditions.setStyle("-fx-background-color: " + sectionColour + ";-fx-padding: 7 5 4 20;-fx-background-radius: 0 10 0 0;-fx-text-fill: #ffffff;");
        // The tier boxes follow the same pattern as the subtype boxes, each wired to its own tier
        // flag.
        final CheckBox sub_tier_1 = AbstractAction.createCheckBox(Messages.getString("Twitch.sub_tier_one"), sectionColour, fontColour);
        sub_tier_1.setSelected(instance.tierOne);
        sub_tier_1.setOnMouseClicked(new TierOneToggleHandler(instance, sub_tier_1));
        final CheckBox sub_tier_2 = AbstractAction.createCheckBox(Messages.getString("Twitch.sub_tier_two"), sectionColour, fontColour);
        sub_tier_2.setSelected(instance.tierTwo);
        sub_tier_2.setOnMouseClicked(new TierTwoToggleHandler(instance, sub_tier_2));
        final CheckBox sub_tier_3 = AbstractAction.createCheckBox(Messages.getString("Twitch.sub_tier_three"), sectionColour, fontColour);
        sub_tier_3.setSelected(instance.tierThree);
        sub_tier_3.setOnMouseClicked(new TierThreeToggleHandler(instance, sub_tier_3));
        final CheckBox tier_prime = AbstractAction.createCheckBox(Messages.getString("Twitch.sub_tier_prime"), sectionColour, fontColour);
        tier_prime.setSelected(instance.tierPrime);
        tier_prime.setOnMouseClicked(new TierPrimeToggleHandler(instance, tier_prime));
        // Tiers are displayed as one, two, three and then prime.
        sectionConditions.getChildren().addAll(sub_tier_1, sub_tier_2, sub_tier_3, tier_prime);
        VBox.setMargin(sub_tier_1, new Insets(2.0D, 2.0D, 2.0D, 2.0D));
        VBox.setMargin(sub_tier_2, new Insets(2.0D, 2.0D, 2.0D, 2.0D));
        VBox.setMargin(sub_tier_3, new Insets(2.0D, 2.0D, 2.0D, 2.0D));
        VBox.setMargin(tier_prime, new Insets(2.0D, 2.0D, 2.0D, 2.0D));
        paneRoot.getChildren().add(sectionConditions);        
        // The labels and columns each get topInset above and centerInset below, with no horizontal
        // margin.
        HBox.setMargin(lblTrg, new Insets(topInset, 0.0D, centerInset, 0.0D));
        HBox.setMargin(lblConditions, new Insets(topInset, 0.0D, centerInset, 0.0D));
        HBox.setMargin(sectionBTriggers, new Insets(topInset, 0.0D, centerInset, 0.0D));
        HBox.setMargin(sectionConditions, new Insets(topInset, 0.0D, centerInset, 0.0D));
		return paneRoot;
	}

}
