package app.icon.action.model;

import app.tools.icon.model.IconEdit;

import org.json.JSONObject;

/**
 * A stored icon edit: the icon was tinted with a colour (packed ARGB).
 */
public class IconAction extends IconEdit {

    private final int color;

    public IconAction(int color) {
        this.color = color;
    }

    public JSONObject toJson() {
        return new JSONObject().put("tint", color);
    }

    /** The edit, or null when the JSON holds no tint. */
    public static IconAction fromJson(JSONObject js) {
        return js.has("tint") ? new IconAction(js.getInt("tint")) : null;
    }
}
