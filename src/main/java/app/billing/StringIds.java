package app.billing;

public abstract class StringIds {

    /**
     * Each field is named after the int it holds, in ascending value order. Fields are static and
     * not final, so they are not compile-time constants and any class can reassign one; after
     * that, the name no longer matches the value.
     */
    public static int string2131755050 = 2131755050;
    public static int string2131755055 = 2131755055;
    public static int string2131755064 = 2131755064;
    public static int string2131755068 = 2131755068;
    public static int string2131755099 = 2131755099;
    public static int string2131755130 = 2131755130;

    public static int string2131755131 = 2131755131;
    public static int string2131755141 = 2131755141;
    public static int string2131755145 = 2131755145;
    public static int string2131755149 = 2131755149;
    public static int string2131755171 = 2131755171;
    public static int string2131755177 = 2131755177;
    public static int string2131755199 = 2131755199;
    public static int string2131755205 = 2131755205;
    public static int string2131755296 = 2131755296;
    public static int string2131755298 = 2131755298;
    public static int string2131755330 = 2131755330;
    public static int string2131755331 = 2131755331;
    public static int string2131755339 = 2131755339;
    public static int string2131755342 = 2131755342;
    public static int string2131755344 = 2131755344;
    public static int string2131755347 = 2131755347;
    public static int string2131755350 = 2131755350;
    public static int string2131755351 = 2131755351;
    public static int string2131755369 = 2131755369;
    public static int string2131755391 = 2131755391;

    public static int string2131755411 = 2131755411;
    public static int string2131755412 = 2131755412;
    public static int string2131755416 = 2131755416;
    public static int string2131755418 = 2131755418;
    public static int string2131755419 = 2131755419;
    public static int string2131755495 = 2131755495;
}
