package app.resources;

/**
 * Named drawable resource ids, read through these static fields like the other tables.
 */
public abstract class DrawableIds {
    public static int defaultImage = R.drawable.default_image;
    public static int placeholder = R.drawable.placeholder;
    public static int loadingImage = R.drawable.loading_image;
    public static int selectedForeground = R.drawable.selected_foreground;
    public static int SCALE_HANDLE = R.drawable.scale_handle;
    public static int BORDER_VIEW = R.drawable.border_view;
    public static int FLIP_HANDLE = R.drawable.flip_handle;
    public static int ROTATE_HANDLE = R.drawable.rotate_handle;
    public static int EDIT_HANDLE = R.drawable.edit_handle;
    public static int EDIT_DISABLED_HANDLE = R.drawable.edit_disabled_handle;
    public static int DELETE_HANDLE = R.drawable.delete_handle;
    public static int BORDER_BACKGROUND = R.drawable.border_background;
    public static int DEFAULT_IMAGE = R.drawable.default_image;
    public static int lockedIcon = R.drawable.locked_icon;
    public static int unlockedIcon = R.drawable.unlocked_icon;
    public static int noBackground = R.drawable.no_background;
}
