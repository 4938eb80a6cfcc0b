package app.tools.icon.model;

/**
 * One edit step on an icon.
 */
public class IconEdit {
}
