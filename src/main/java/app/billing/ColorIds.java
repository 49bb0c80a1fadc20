/*
 * Holds one public, reassignable integer, colorRes, set to a fixed literal.
 */
package app.billing;

public abstract class ColorIds {

    public static int colorRes = 2131099707;
}
