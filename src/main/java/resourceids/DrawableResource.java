/*
 * Holds one int resource id in a public static field any code can reassign.
 */
package resourceids;

public abstract class DrawableResource {
    public static int resourceId = 2131231211;
}
