package app.resources;

/**
 * Named drawable resource ids, read through these static fields like the other tables.
 */
public abstract class DrawableIds {
}
