/*
 * Maps style names to R.style ids. dialog_animation and DialogAnimation hold the same id, and
 * DialogTheme holds R.style.CustomDialogTheme.
 */
package app.resources;

/**
 * Named style resource ids (dialog themes and window animations), read through these static fields like the other tables.
 */
public abstract class Styles {
    public static int dialog_animation = R.style.DialogAnimation;
    public static int DialogAnimation = R.style.DialogAnimation;
    public static int DialogTheme = R.style.CustomDialogTheme;
    public static int ProgressDialogTheme = R.style.ProgressDialogTheme;
}
