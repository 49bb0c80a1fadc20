/*
 * Holds the R.array id of the font name list as a static field.
 */
package app.resources;

/**
 * Named array resource ids, read through these static fields like the other tables.
 */
public abstract class ArrayResources {
    public static int font_names = R.array.font_names;
}
