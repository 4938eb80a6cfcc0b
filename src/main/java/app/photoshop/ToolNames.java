/*
 * Maps the tool ids Photoshop reports for its current tool to readable names, using one
 * insertion-ordered map that is filled once when the class loads. getDisplayName looks an id up in
 * it, and the public tools list is a copy of its keys taken right after the fill.
 */
package app.photoshop;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Photoshop tool ids, as Photoshop reports the current tool, and their display names.
 */
public final class ToolNames {

	/**
	 * A LinkedHashMap keeps insertion order, so the keys, and with them the tools list, follow the
	 * order of the pairs below.
	 */
	private static final Map<String, String> NAMES = new LinkedHashMap<>();

	static {
		// Ids and names alternate, so the array needs an even length; an odd one makes pairs[i +
		// 1] throw while the class loads. A repeated id would keep its first position but take the
		// later name.
		String[] pairs = {
				"moveTool", "Move Tool",
				"marqueeRectTool", "Rectangular Marquee Tool",
				"marqueeEllipTool", "Elliptical Marquee Tool",
				"lassoTool", "Lasso Tool",
				"polySelTool", "Polygonal Lasso Tool",
				"magneticLassoTool", "Magnetic Lasso Tool",
				"quickSelectTool", "Quick Selection Tool",
				"magicWandTool", "Magic Wand Tool",
				"cropTool", "Crop Tool",
				"eyedropperTool", "Eyedropper Tool",
				"spotHealingBrushTool", "Spot Healing Brush Tool",
				"magicStampTool", "Healing Brush Tool",
				"patchSelection", "Patch Tool",
				"paintbrushTool", "Brush Tool",
				"pencilTool", "Pencil Tool",
				"colorReplacementBrushTool", "Color Replacement Tool",
				"wetBrushTool", "Mixer Brush Tool",
				"cloneStampTool", "Clone Stamp Tool",
				"patternStampTool", "Pattern Stamp Tool",
				"historyBrushTool", "History Brush Tool",
				"artBrushTool", "Art History Brush Tool",
				"eraserTool", "Eraser Tool",
				"backgroundEraserTool", "Background Eraser Tool",
				"magicEraserTool", "Magic Eraser Tool",
				"gradientTool", "Gradient Tool",
				"bucketTool", "Paint Bucket Tool",
				"blurTool", "Blur Tool",
				"sharpenTool", "Sharpen Tool",
				"smudgeTool", "Smudge Tool",
				"dodgeTool", "Dodge Tool",
				"burnInTool", "Burn Tool",
				"saturationTool", "Sponge Tool",
				"penTool", "Pen Tool",
				"typeCreateOrEditTool", "Horizontal Type Tool",
				"pathComponentSelectTool", "Path Selection Tool",
				"directSelectTool", "Direct Selection Tool",
				"rectangleTool", "Rectangle Tool",
				"handTool", "Hand Tool",
				"zoomTool", "Zoom Tool" };
		// Steps two at a time: i = 0 stores "moveTool" -> "Move Tool", i = 2 stores the next pair,
		// and so on. Static initializers run in source order, so this block runs before tools
		// copies the keys.
		for (int i = 0; i < pairs.length; i += 2) {
			NAMES.put(pairs[i], pairs[i + 1]);
		}
	}

	/** The tool ids, in the order of Photoshop's toolbar. */
	public static final List<String> tools = new ArrayList<>(NAMES.keySet());

	/**
	 * Private, because the class holds only static members.
	 */
	private ToolNames() {
	}

	/** The tool's display name; an unknown id is shown as it is. */
	public static String getDisplayName(String toolId) {
		// "cropTool" gives "Crop Tool", while an id missing from the map, such as "someNewTool",
		// comes back unchanged.
		return NAMES.getOrDefault(toolId, toolId);
	}
}
