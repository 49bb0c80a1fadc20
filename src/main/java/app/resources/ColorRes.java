package app.resources;

/**
 * Named colour resource ids, read through these static fields like the other tables.
 */
public abstract class ColorRes {
    public static int iconTint = R.color.iconTint;
}
