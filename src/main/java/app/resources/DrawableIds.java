package app.resources;

/**
 * Named drawable resource ids, read through these static fields like the other tables.
 */
public abstract class DrawableIds {
    public static int defaultImage = R.drawable.default_image;
    public static int placeholder = R.drawable.placeholder;
    public static int loadingImage = R.drawable.loading_image;
    public static int selectedForeground = R.drawable.selected_foreground;
}
