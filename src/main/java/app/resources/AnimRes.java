/*
 * Maps animation names to their R.anim ids. Several names share one id: slideIn, slide_in and
 * slide_in_bottom all hold R.anim.slide_in, SHOW and show both hold R.anim.show, and fade_out and
 * hide both hold R.anim.hide.
 */
package app.resources;

/**
 * Named animation resource ids, read through these static fields like the other tables.
 */
public abstract class AnimRes {
    /**
     * The fields are static but not final, so every use reads the field at run time and is not
     * copied in as a constant.
     */
    public static int slideIn = R.anim.slide_in;
    public static int slideOut = R.anim.slide_out;
    public static int enter = R.anim.enter;
    public static int exit = R.anim.exit;
    public static int SHOW = R.anim.show;
    public static int FADE_IN = R.anim.fade_in;
    public static int DELETE = R.anim.delete;
    public static int show = R.anim.show;
    public static int hide = R.anim.hide;
    public static int slide_in = R.anim.slide_in;
    public static int slide_out = R.anim.slide_out;
    public static int fade_in = R.anim.fade_in;
    public static int fade_out = R.anim.hide;
    public static int slide_in_bottom = R.anim.slide_in;
    public static int slide_out_bottom = R.anim.slide_out;
}
