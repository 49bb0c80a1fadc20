/*
 * Holds layout integers: four whose values equal the digits in their names, plus paywall and
 * contentFrame copied from the imported R class when LayoutIds initializes.
 */
package app.billing;

import com.torrolin.storymaker.R;

public abstract class LayoutIds {

    public static int layout2131492904 = 2131492904;
    public static int layout2131492939 = 2131492939;
    public static int layout2131492950 = 2131492950;
    public static int layout2131493052 = 2131493052;
    public static int paywall = R.layout.paywall;
    public static int contentFrame = R.layout.content_frame;
}
