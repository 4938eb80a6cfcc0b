package app.icon.action.model;

import app.tools.icon.model.IconEdit;

import org.json.JSONObject;

/**
 * A stored icon edit.
 */
public class IconAction extends IconEdit {

    public JSONObject toJson() {
        return new JSONObject();
    }

    public static IconAction fromJson(JSONObject js) {
        return new IconAction();
    }
}
