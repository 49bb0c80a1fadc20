/*
 * Holds one public, mutable static int set from an integer literal.
 */
package app.media;

public abstract class LayoutIds {
    public static int layoutId = 2131493083;
}
