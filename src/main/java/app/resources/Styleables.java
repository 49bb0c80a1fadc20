/*
 * Holds mutable index values 0 to 5 and four integer arrays. INDEX_5 fits only ARRAY_2, and
 * ARRAY_3 accepts only INDEX_0. Array elements can be overwritten in place.
 */
package app.resources;

public abstract class Styleables{
    public static int INDEX_0 = 0;
    public static int INDEX_1 = 1;
    public static int INDEX_2 = 2;
    public static int INDEX_3 = 3;
    public static int INDEX_4 = 4;
    public static int INDEX_5 = 5;
    public static int[] ARRAY_0 = { 2130969403,2130969590,2130969591,2130969592,2130969593 };
    public static int[] ARRAY_1 = { 2130968637,2130969288,2130969442 };
    public static int[] ARRAY_2 = { 2130968643,2130969414,2130969487,2130969572,2130969739,2130969823 };
    public static int[] ARRAY_3 = { 2130969521 };
}
