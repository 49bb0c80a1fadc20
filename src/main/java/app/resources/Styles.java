package app.resources;

/**
 * Named style resource ids (dialog themes and window animations), read through these static fields like the other tables.
 */
public abstract class Styles {
    public static int dialog_animation = R.style.DialogAnimation;
}
