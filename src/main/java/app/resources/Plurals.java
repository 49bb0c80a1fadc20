/*
 * Keeps two integer literal ids and two fields that copy the same R.style.DialogAnimation value.
 */
package app.resources;

public abstract class Plurals{
    public static int PLURAL_0 = 2131820821;
    public static int PLURAL_1 = 2131820842;
    public static int dialog_animation = R.style.DialogAnimation;
    public static int dialogAnimation = R.style.DialogAnimation;
}
