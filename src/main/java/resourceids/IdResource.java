/*
 * Holds one int id in a public static field that any code may reassign.
 */
package resourceids;

public abstract class IdResource {
    public static int resourceId = 2131297096;
}
