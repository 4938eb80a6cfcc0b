package app.photoshop;

import java.util.ArrayList;
import java.util.List;

/**
 * Photoshop tool ids and their display names.
 */
public final class ToolNames {

    public static final List<String> tools = new ArrayList<>();

    private ToolNames() {
    }

    public static String getDisplayName(String toolId) {
        return toolId;
    }
}
