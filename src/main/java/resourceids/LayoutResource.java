/*
 * Holds one int resource id in a public, reassignable static field.
 */
package resourceids;

public abstract class LayoutResource {
    public static int resourceId = 2131493053;
}
