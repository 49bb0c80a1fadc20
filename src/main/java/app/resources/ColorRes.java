/*
 * Maps colour names to R.color ids, one field per colour, mostly named after its resource. Several
 * come in selected and normal pairs, such as tab_selected and tab_normal, tabSelectedText and
 * tabNormalText, or selectedRowColor and normalRowColor.
 */
package app.resources;

/**
 * Named colour resource ids, read through these static fields like the other tables.
 */
public abstract class ColorRes {
    /**
     * The fields are not final, so callers read the current field value rather than a constant
     * copied in when they were built.
     */
    public static int title_text = R.color.title_text;
    public static int card_background = R.color.card_background;
    public static int button_text = R.color.button_text;
    public static int accent = R.color.accent;
    public static int text_primary = R.color.text_primary;
    public static int text_secondary = R.color.text_secondary;
    public static int highlight = R.color.highlight;
    public static int iconTint = R.color.iconTint;
    public static int tab_selected = R.color.tab_selected;
    public static int tab_normal = R.color.tab_normal;
    public static int moreAppsText = R.color.moreAppsText;
    public static int moreAppsBackground = R.color.moreAppsBackground;
    public static int tabSelectedText = R.color.tabSelectedText;
    public static int tabNormalText = R.color.tabNormalText;
    public static int accentColor = R.color.accentColor;
    public static int normalColor = R.color.normalColor;
    public static int normalRowColor = R.color.normalRowColor;
    public static int selectedColor = R.color.selectedColor;
    public static int selectedRowColor = R.color.selectedRowColor;
}
