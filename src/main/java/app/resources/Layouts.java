/*
 * Collects layout resource ids as public static int fields that other code can read or reassign,
 * because none is final. The first forty-four are integer literals. The rest copy the value of an
 * R.layout field when the class is initialized, so they hold whatever that field held at that
 * moment. Because these fields are not final, they are not compile-time constants and cannot serve
 * as switch case labels. A reassignment is seen by every later reader of the field.
 */
package app.resources;

public abstract class Layouts{
    /**
     * The numbered literals are not in ascending order. LAYOUT_18 through LAYOUT_43 are all below
     * LAYOUT_0, for example 2131492892 against 2131492947, so a field's index says nothing about
     * the size of its id. Each literal appears only once in this list.
     */
    public static int LAYOUT_0 = 2131492947;
    public static int LAYOUT_1 = 2131492948;
    public static int LAYOUT_2 = 2131492951;
    public static int LAYOUT_3 = 2131492957;
    public static int LAYOUT_4 = 2131492958;
    public static int LAYOUT_5 = 2131492959;
    public static int LAYOUT_6 = 2131492960;
    public static int LAYOUT_7 = 2131492961;
    public static int LAYOUT_8 = 2131493029;
    public static int LAYOUT_9 = 2131493031;
    public static int LAYOUT_10 = 2131493032;
    public static int LAYOUT_11 = 2131493033;
    public static int LAYOUT_12 = 2131493034;
    public static int LAYOUT_13 = 2131493035;
    public static int LAYOUT_14 = 2131493054;
    public static int LAYOUT_15 = 2131493055;
    public static int LAYOUT_16 = 2131493064;
    public static int LAYOUT_17 = 2131493066;
    public static int LAYOUT_18 = 2131492892;
    public static int LAYOUT_19 = 2131492893;
    public static int LAYOUT_20 = 2131492894;
    public static int LAYOUT_21 = 2131492895;
    public static int LAYOUT_22 = 2131492896;
    public static int LAYOUT_23 = 2131492897;
    public static int LAYOUT_24 = 2131492898;
    public static int LAYOUT_25 = 2131492899;
    public static int LAYOUT_26 = 2131492900;
    public static int LAYOUT_27 = 2131492901;
    public static int LAYOUT_28 = 2131492902;
    public static int LAYOUT_29 = 2131492903;
    public static int LAYOUT_30 = 2131492905;
    public static int LAYOUT_31 = 2131492906;
    public static int LAYOUT_32 = 2131492907;
    public static int LAYOUT_33 = 2131492914;
    public static int LAYOUT_34 = 2131492917;
    public static int LAYOUT_35 = 2131492918;
    public static int LAYOUT_36 = 2131492919;
    public static int LAYOUT_37 = 2131492922;
    public static int LAYOUT_38 = 2131492938;
    public static int LAYOUT_39 = 2131492941;
    public static int LAYOUT_40 = 2131492942;
    public static int LAYOUT_41 = 2131492943;
    public static int LAYOUT_42 = 2131492945;
    public static int LAYOUT_43 = 2131492946;
    /**
     * From here on, each field copies an R.layout value during static initialization. This file
     * compiles only where those R.layout members exist and are accessible.
     */
    public static int adError = R.layout.ad_error;
    public static int activityBorder = R.layout.activity_border;
    public static int activityCbss = R.layout.activity_cbss;
    public static int activityEffects = R.layout.activity_effects;
    public static int framesActivity = R.layout.frames_activity;
    /**
     * Field names mix camelCase and snake_case. Renaming a public field means updating every
     * reference to it, so names are kept as written.
     */
    public static int activity_overlays = R.layout.activity_overlays;
    public static int photoEditor = R.layout.photo_editor;
    public static int cropActivity = R.layout.crop_activity;
    public static int activityText = R.layout.activity_text;
    public static int fontListFragment = R.layout.font_list_fragment;
    public static int fontListItem = R.layout.font_list_item;
    public static int categoryItem = R.layout.category_item;
    public static int imageGridItem = R.layout.image_grid_item;
    public static int decryptedImageItem = R.layout.decrypted_image_item;
    public static int thumbItem = R.layout.thumb_item;
    public static int drawableItem = R.layout.drawable_item;
    public static int fontChooserItem = R.layout.font_chooser_item;
    public static int imageInfoItem = R.layout.image_info_item;
    public static int templateItem = R.layout.template_item;
    public static int selectedImageItem = R.layout.selected_image_item;
    public static int thumbnailItem = R.layout.thumbnail_item;
    public static int categoryGridFragment = R.layout.category_grid_fragment;
    public static int fragmentLayers = R.layout.fragment_layers;
    public static int layerItem = R.layout.layer_item;
    public static int E = R.layout.e;
    public static int fragment_templates = R.layout.fragment_templates;
    public static int fragment_gallery = R.layout.fragment_gallery;
    public static int item_gallery_image = R.layout.item_gallery_image;
    public static int dialog_item_menu = R.layout.dialog_item_menu;
    public static int dialog_delete = R.layout.dialog_delete;
    public static int activity_image_picker = R.layout.activity_image_picker;
    public static int K = R.layout.k;
    public static int I = R.layout.i;
    public static int activity_premium = R.layout.activity_premium;
    public static int dialog_error = R.layout.dialog_error;
    public static int activity_create_frame = R.layout.activity_create_frame;
    public static int activity_pick_color_image = R.layout.activity_pick_color_image;
    public static int shareActivity = R.layout.share_activity;
    public static int saveInfoDialog = R.layout.save_info_dialog;
    public static int activity_create_picture = R.layout.activity_create_picture;
    /**
     * The field name does not match the layout name here, because the layout carries an editor_
     * prefix. Search by the R.layout member, not by the field name.
     */
    public static int dialogExit = R.layout.editor_exit_dialog;
    public static int discard_dialog = R.layout.discard_dialog;
    /**
     * filterItem copies the same R.layout.thumb_item value as thumbItem, so the two fields start
     * out equal. Reassigning one leaves the other unchanged.
     */
    public static int filterItem = R.layout.thumb_item;
    public static int help_dialog = R.layout.help_dialog;
    public static int imageSourceDialog = R.layout.image_source_dialog;
    /**
     * Like dialogExit, this field reads a layout whose name adds an editor_ prefix.
     */
    public static int message_dialog = R.layout.editor_message_dialog;
    public static int save_dialog = R.layout.save_dialog;
}
