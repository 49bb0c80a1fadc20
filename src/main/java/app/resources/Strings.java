package app.resources;

/**
 * Holds 112 string values, STRING_0 through STRING_111, all between 2131755008 and 2131755497. The
 * fields are not final, so they are read at run time and cannot appear as switch case labels.
 */
public abstract class Strings{
    /**
     * Even and odd indices draw from two separate ascending sequences. STRING_0, STRING_2 and
     * STRING_4 are 2131755089, 2131755090 and 2131755091, while STRING_1 and STRING_3 are
     * 2131755352 and 2131755363.
     */
    public static int STRING_0 = 2131755089;
    public static int STRING_1 = 2131755352;
    public static int STRING_2 = 2131755090;
    public static int STRING_3 = 2131755363;
    public static int STRING_4 = 2131755091;
    public static int STRING_5 = 2131755364;
    public static int STRING_6 = 2131755092;
    public static int STRING_7 = 2131755365;
    public static int STRING_8 = 2131755124;
    public static int STRING_9 = 2131755366;
    public static int STRING_10 = 2131755126;
    public static int STRING_11 = 2131755367;
    public static int STRING_12 = 2131755132;
    public static int STRING_13 = 2131755368;
    public static int STRING_14 = 2131755133;
    public static int STRING_15 = 2131755370;
    public static int STRING_16 = 2131755134;
    public static int STRING_17 = 2131755371;
    public static int STRING_18 = 2131755135;
    public static int STRING_19 = 2131755375;
    public static int STRING_20 = 2131755137;
    public static int STRING_21 = 2131755376;
    public static int STRING_22 = 2131755142;
    public static int STRING_23 = 2131755378;
    public static int STRING_24 = 2131755145;
    public static int STRING_25 = 2131755385;
    public static int STRING_26 = 2131755146;
    public static int STRING_27 = 2131755386;
    public static int STRING_28 = 2131755147;
    public static int STRING_29 = 2131755393;
    public static int STRING_30 = 2131755150;
    public static int STRING_31 = 2131755404;
    public static int STRING_32 = 2131755152;
    public static int STRING_33 = 2131755405;
    public static int STRING_34 = 2131755164;
    public static int STRING_35 = 2131755406;
    public static int STRING_36 = 2131755165;
    public static int STRING_37 = 2131755407;
    public static int STRING_38 = 2131755166;
    public static int STRING_39 = 2131755408;
    public static int STRING_40 = 2131755167;
    public static int STRING_41 = 2131755414;
    public static int STRING_42 = 2131755168;
    public static int STRING_43 = 2131755416;
    public static int STRING_44 = 2131755187;
    public static int STRING_45 = 2131755427;
    public static int STRING_46 = 2131755197;
    public static int STRING_47 = 2131755428;
    public static int STRING_48 = 2131755198;
    public static int STRING_49 = 2131755429;
    public static int STRING_50 = 2131755222;
    public static int STRING_51 = 2131755463;
    /**
     * From STRING_52 to STRING_75 the fields cycle through three sequences instead of two.
     * STRING_52 at 2131755008 is the smallest value in this class. From STRING_76 the two-way
     * alternation resumes.
     */
    public static int STRING_52 = 2131755008;
    public static int STRING_53 = 2131755244;
    public static int STRING_54 = 2131755464;
    public static int STRING_55 = 2131755009;
    public static int STRING_56 = 2131755245;
    public static int STRING_57 = 2131755465;
    public static int STRING_58 = 2131755041;
    public static int STRING_59 = 2131755246;
    public static int STRING_60 = 2131755466;
    public static int STRING_61 = 2131755044;
    public static int STRING_62 = 2131755247;
    public static int STRING_63 = 2131755490;
    public static int STRING_64 = 2131755048;
    public static int STRING_65 = 2131755250;
    public static int STRING_66 = 2131755491;
    public static int STRING_67 = 2131755051;
    public static int STRING_68 = 2131755288;
    public static int STRING_69 = 2131755492;
    public static int STRING_70 = 2131755052;
    public static int STRING_71 = 2131755292;
    public static int STRING_72 = 2131755496;
    public static int STRING_73 = 2131755054;
    public static int STRING_74 = 2131755293;
    public static int STRING_75 = 2131755497;
    public static int STRING_76 = 2131755069;
    public static int STRING_77 = 2131755295;
    public static int STRING_78 = 2131755070;
    public static int STRING_79 = 2131755299;
    public static int STRING_80 = 2131755071;
    public static int STRING_81 = 2131755301;
    public static int STRING_82 = 2131755072;
    public static int STRING_83 = 2131755313;
    public static int STRING_84 = 2131755073;
    public static int STRING_85 = 2131755314;
    public static int STRING_86 = 2131755074;
    public static int STRING_87 = 2131755318;
    public static int STRING_88 = 2131755075;
    public static int STRING_89 = 2131755319;
    public static int STRING_90 = 2131755076;
    public static int STRING_91 = 2131755322;
    public static int STRING_92 = 2131755077;
    public static int STRING_93 = 2131755333;
    public static int STRING_94 = 2131755078;
    public static int STRING_95 = 2131755336;
    public static int STRING_96 = 2131755079;
    public static int STRING_97 = 2131755337;
    public static int STRING_98 = 2131755080;
    public static int STRING_99 = 2131755338;
    public static int STRING_100 = 2131755081;
    public static int STRING_101 = 2131755341;
    public static int STRING_102 = 2131755082;
    public static int STRING_103 = 2131755345;
    public static int STRING_104 = 2131755083;
    public static int STRING_105 = 2131755346;
    public static int STRING_106 = 2131755086;
    public static int STRING_107 = 2131755347;
    public static int STRING_108 = 2131755087;
    public static int STRING_109 = 2131755348;
    public static int STRING_110 = 2131755088;
    public static int STRING_111 = 2131755349;
    public static int subscriptionId = R.string.subscriptionId;
    public static int secondarySubscriptionId = R.string.secondarySubscriptionId;
    public static int inAppProductId = R.string.inAppProductId;
    public static int billingKey = R.string.billingKey;
    public static int sdkAppId = R.string.sdkAppId;
    public static int bannerUnitId = R.string.bannerUnitId;
    public static int interstitialUnitId = R.string.interstitialUnitId;
    public static int nativeUnitId = R.string.nativeUnitId;
    public static int rewardedUnitId = R.string.rewardedUnitId;
    public static int developerId = R.string.developerId;
    public static int moreAppsTitle = R.string.moreAppsTitle;
    public static int moreAppsText = R.string.moreAppsText;
    public static int progressMessagePrefix = R.string.progressMessagePrefix;
    public static int progressMessageSuffix = R.string.progressMessageSuffix;
    public static int cancel = R.string.cancel;
    public static int adUnavailableMessage = R.string.adUnavailableMessage;
    public static int noConnectionMessage = R.string.noConnectionMessage;
    public static int permission_message = R.string.permission_message;
    public static int loading_message = R.string.loading_message;
    public static int empty_templates_message = R.string.empty_templates_message;
    public static int few_templates_message = R.string.few_templates_message;
    public static int G = R.string.G;
    public static int empty_gallery_message = R.string.empty_gallery_message;
    public static int few_images_message = R.string.few_images_message;
    public static int delete = R.string.delete;
    public static int delete_title = R.string.delete_title;
    public static int delete_message = R.string.delete_message;
    public static int delete_failed = R.string.delete_failed;
    public static int max_selection_reached = R.string.max_selection_reached;
    public static int please_select = R.string.please_select;
    public static int images = R.string.images;
    public static int select_at_least = R.string.select_at_least;
}
