/*
 * Exposes ten view ids from the generated R class as public, non-final static ints, so any code
 * can read them or point a field at a different id.
 */
package app.media;

public abstract class ViewIds {
    public static int viewIdOne = R.id.dummyViewIdOne;
    public static int viewIdTwo = R.id.dummyViewIdTwo;
    public static int viewIdThree = R.id.dummyViewIdThree;
    public static int viewIdFour = R.id.dummyViewIdFour;
    public static int viewIdFive = R.id.dummyViewIdFive;
    public static int viewIdSix = R.id.dummyViewIdSix;
    public static int viewIdSeven = R.id.dummyViewIdSeven;
    public static int viewIdEight = R.id.dummyViewIdEight;
    public static int viewIdNine = R.id.dummyViewIdNine;
    public static int viewIdTen = R.id.dummyViewIdTen;
}
