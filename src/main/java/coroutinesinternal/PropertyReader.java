/*
 * Reads clamped integer tuning values from system properties.
 */
package coroutinesinternal;

/**
 * Reads tuning values from system properties.
 */
public abstract class PropertyReader {

    /**
     * The int value of the system property, clamped to min..max, or defaultValue when it is not
     * set.
     */
    public static int readInt(String name, int defaultValue, int min, int max) {
        String value = System.getProperty(name);
        if (value == null)
            return defaultValue;
        // With min 1 and max 64, "100" gives 64 and " 8 " gives 8 after trimming. A value that is
        // not a number throws NumberFormatException.
        return Math.max(min, Math.min(max, Integer.parseInt(value.trim())));
    }
}
