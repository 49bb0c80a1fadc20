package app.resources;

/**
 * Named animation resource ids, read through these static fields like the other tables.
 */
public abstract class AnimRes {
    public static int FADE_IN = R.anim.fade_in;
    public static int DELETE = R.anim.delete;
    public static int show = R.anim.show;
    public static int hide = R.anim.hide;
}
