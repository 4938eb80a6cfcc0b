package app.integrations.hue;

import app.frames.Messages;

/**
 * A light, room or zone of a bridge. Types: 1 light, 2 room, 3 zone.
 */
public final class HueResource {

    public final String id;

    public final String name;

    public HueResource(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The label of a type, or null for other codes. */
    public static String getTypeLabel(int type) {
        switch (type) {
            case 1:
                return Messages.getString("Option.Hue_type_light");
            case 2:
                return Messages.getString("Option.Hue_type_room");
            case 3:
                return Messages.getString("Option.Hue_type_zone");
            default:
                return null;
        }
    }

    /** The type of a label, ignoring case; 0 for other labels. */
    public static int getType(String label) {
        for (int type = 1; type <= 3; type++) {
            if (getTypeLabel(type).equalsIgnoreCase(label)) {
                return type;
            }
        }
        return 0;
    }
}
