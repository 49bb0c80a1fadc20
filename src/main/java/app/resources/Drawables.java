/*
 * Holds one mutable static drawable resource id as an integer literal.
 */
package app.resources;

public abstract class Drawables{
    public static int DRAWABLE_0 = 2131690268;
}
