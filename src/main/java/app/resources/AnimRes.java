package app.resources;

/**
 * Named animation resource ids, read through these static fields like the other tables.
 */
public abstract class AnimRes {
    public static int show = R.anim.show;
    public static int hide = R.anim.hide;
}
