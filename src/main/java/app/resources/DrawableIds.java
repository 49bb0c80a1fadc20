package app.resources;

/**
 * Named drawable resource ids, read through these static fields like the other tables.
 */
public abstract class DrawableIds {
    public static int frame1 = R.drawable.frame1;
    public static int frame2 = R.drawable.frame2;
    public static int frame3 = R.drawable.frame3;
    public static int frame4 = R.drawable.frame4;
    public static int frame5 = R.drawable.frame5;
    public static int frame6 = R.drawable.frame6;
    public static int frame7 = R.drawable.frame7;
    public static int frame8 = R.drawable.frame8;
    public static int frame9 = R.drawable.frame9;
    public static int frame10 = R.drawable.frame10;
    public static int frame11 = R.drawable.frame11;
    public static int frame12 = R.drawable.frame12;
    public static int frame13 = R.drawable.frame13;
    public static int frame14 = R.drawable.frame14;
    public static int frame15 = R.drawable.frame15;
    public static int frame16 = R.drawable.frame16;
    public static int frame17 = R.drawable.frame17;
    public static int frame18 = R.drawable.frame18;
    public static int frame19 = R.drawable.frame19;
    public static int frame20 = R.drawable.frame20;
    public static int frame21 = R.drawable.frame21;
    public static int frame22 = R.drawable.frame22;
    public static int frame23 = R.drawable.frame23;
    public static int frame24 = R.drawable.frame24;
    public static int frame25 = R.drawable.frame25;
    public static int frame26 = R.drawable.frame26;
    public static int frame27 = R.drawable.frame27;
    public static int frame28 = R.drawable.frame28;
    public static int frame29 = R.drawable.frame29;
    public static int frame30 = R.drawable.frame30;
    public static int overlay_1 = R.drawable.overlay_1;
    public static int overlay_2 = R.drawable.overlay_2;
    public static int overlay_3 = R.drawable.overlay_3;
    public static int overlay_4 = R.drawable.overlay_4;
    public static int overlay_5 = R.drawable.overlay_5;
    public static int overlay_6 = R.drawable.overlay_6;
    public static int overlay_7 = R.drawable.overlay_7;
    public static int overlay_8 = R.drawable.overlay_8;
    public static int overlay_9 = R.drawable.overlay_9;
    public static int overlay_10 = R.drawable.overlay_10;
    public static int overlay_11 = R.drawable.overlay_11;
    public static int overlay_12 = R.drawable.overlay_12;
    public static int overlay_13 = R.drawable.overlay_13;
    public static int overlay_14 = R.drawable.overlay_14;
    public static int overlay_15 = R.drawable.overlay_15;
    public static int overlay_16 = R.drawable.overlay_16;
    public static int overlay_17 = R.drawable.overlay_17;
    public static int overlay_18 = R.drawable.overlay_18;
    public static int overlay_19 = R.drawable.overlay_19;
    public static int overlay_20 = R.drawable.overlay_20;
    public static int overlay_21 = R.drawable.overlay_21;
    public static int overlay_22 = R.drawable.overlay_22;
    public static int overlay_23 = R.drawable.overlay_23;
    public static int overlay_24 = R.drawable.overlay_24;
    public static int overlay_25 = R.drawable.overlay_25;
    public static int overlay_26 = R.drawable.overlay_26;
    public static int overlay_27 = R.drawable.overlay_27;
    public static int overlay_28 = R.drawable.overlay_28;
    public static int overlay_29 = R.drawable.overlay_29;
    public static int overlay_30 = R.drawable.overlay_30;
}
