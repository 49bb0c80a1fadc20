/*
 * Collects the look of a MessageDialog and its listener in fields that the dialog reads directly.
 * Every setter stores its value and returns the builder, so calls chain before build. The field
 * defaults below are what a dialog gets when no setter is called. Null and zero values generally
 * mean that the dialog keeps the layout's own setting or uses a fallback.
 */
package dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

/**
 * Styles a MessageDialog. Fonts are asset paths (null keeps the default), drawables are looked up
 * by name, text sizes are in sp and the other sizes in px.
 */
public class MessageDialogBuilder {
    /**
     * Used to create the dialog, load font assets and look up drawables by name.
     */
    final Context context;
    /**
     * Called by every confirm and cancel without a null check, so it must be given.
     */
    final MessageDialog.MessageDialogListener listener;
    String titleFont;
    String headerFont;
    String commonFont;
    int titleColor = Color.WHITE;
    int titleStyle = Typeface.BOLD;
    /**
     * 18sp title and 14sp message and buttons unless changed.
     */
    int titleTextSize = 18;
    /**
     * 0 sets no gravity bits, which TextView fills in as top and start.
     */
    int titleGravity = 0;
    String subtitle;
    int subtitleColor = Color.WHITE;
    int messageColor = Color.WHITE;
    int messageStyle = Typeface.NORMAL;
    int messageTextSize = 14;
    /**
     * Fills buttons that have no drawable and strokes the card's border.
     */
    int accentColor = Color.parseColor("#ffb400");
    int backgroundColor = Color.TRANSPARENT;
    /**
     * The border stroke uses this width in px, drawn in the accent colour.
     */
    int borderWidth = 0;
    int positiveButtonTextColor = Color.BLACK;
    int negativeButtonTextColor = Color.BLACK;
    int buttonTextSize = 14;
    String positiveButtonBackground;
    String negativeButtonBackground;
    /**
     * Null keeps the buttons' padding from the layout; when set, the order is left, top, right,
     * bottom.
     */
    int[] buttonPadding;
    /**
     * 0 keeps the layout's button height.
     */
    int buttonHeight = 0;
    /**
     * The close icon is hidden unless asked for.
     */
    int closeButtonVisibility = View.GONE;
    /**
     * -1 is the "leave it" value the dialog checks for.
     */
    int gravity = -1;
    /**
     * Null falls back to the content's text or the system's Cancel text, in the order set by
     * MessageDialog.text.
     */
    String negativeText;
    String buttonText;
    /**
     * Null keeps the card's padding from the layout.
     */
    int[] padding;
    int iconResId = 0;
    /**
     * Margins in px around the card; the same horizontal value is used left and right.
     */
    int marginHorizontal = 0;
    int marginVertical = 0;

    /**
     * Private, so create is the only way to get a builder.
     */
    private MessageDialogBuilder(Context context, MessageDialog.MessageDialogListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static MessageDialogBuilder create(Context context, MessageDialog.MessageDialogListener listener) {
        return new MessageDialogBuilder(context, listener);
    }

    /**
     * The title's own font; without one the title takes the header font.
     */
    public MessageDialogBuilder setTitleFont(String titleFont) {
        this.titleFont = titleFont;
        return this;
    }

    /**
     * The font of the title and subtitle.
     */
    public MessageDialogBuilder setHeaderFont(String headerFont) {
        this.headerFont = headerFont;
        return this;
    }

    /**
     * The font of the message and the buttons.
     */
    public MessageDialogBuilder setCommonFont(String commonFont) {
        this.commonFont = commonFont;
        return this;
    }

    public MessageDialogBuilder setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    /**
     * A Typeface style: NORMAL, BOLD, ITALIC or BOLD_ITALIC.
     */
    public MessageDialogBuilder setTitleStyle(int titleStyle) {
        this.titleStyle = titleStyle;
        return this;
    }

    /**
     * In sp, e.g. 22 makes a 22sp title.
     */
    public MessageDialogBuilder setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
        return this;
    }

    /**
     * A Gravity value for the title text inside its view.
     */
    public MessageDialogBuilder setTitleGravity(int titleGravity) {
        this.titleGravity = titleGravity;
        return this;
    }

    /**
     * A line under the title; null shows none.
     */
    public MessageDialogBuilder setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    /**
     * Only used when a subtitle is set.
     */
    public MessageDialogBuilder setSubtitleColor(int subtitleColor) {
        this.subtitleColor = subtitleColor;
        return this;
    }

    public MessageDialogBuilder setMessageColor(int messageColor) {
        this.messageColor = messageColor;
        return this;
    }

    /**
     * A Typeface style constant, applied with the common font.
     */
    public MessageDialogBuilder setMessageStyle(int messageStyle) {
        this.messageStyle = messageStyle;
        return this;
    }

    public MessageDialogBuilder setMessageTextSize(int messageTextSize) {
        this.messageTextSize = messageTextSize;
        return this;
    }

    /**
     * Fills the buttons that have no background drawable and strokes the dialog's border.
     */
    public MessageDialogBuilder setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        return this;
    }

    /**
     * The window around the dialog's card.
     */
    public MessageDialogBuilder setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    /**
     * 0 gives no width to the accent border.
     */
    public MessageDialogBuilder setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        return this;
    }

    /**
     * The text colour of both buttons.
     */
    public MessageDialogBuilder setButtonColor(int buttonColor) {
        this.positiveButtonTextColor = buttonColor;
        this.negativeButtonTextColor = buttonColor;
        return this;
    }

    public MessageDialogBuilder setPositiveButtonTextColor(int positiveButtonTextColor) {
        this.positiveButtonTextColor = positiveButtonTextColor;
        return this;
    }

    public MessageDialogBuilder setNegativeButtonTextColor(int negativeButtonTextColor) {
        this.negativeButtonTextColor = negativeButtonTextColor;
        return this;
    }

    /**
     * One size, in sp, for both buttons.
     */
    public MessageDialogBuilder setButtonTextSize(int buttonTextSize) {
        this.buttonTextSize = buttonTextSize;
        return this;
    }

    /**
     * Looked up by drawable name when the dialog is built; an unknown name gets the accent fill.
     */
    public MessageDialogBuilder setPositiveButtonBackground(String drawableName) {
        this.positiveButtonBackground = drawableName;
        return this;
    }

    public MessageDialogBuilder setNegativeButtonBackground(String drawableName) {
        this.negativeButtonBackground = drawableName;
        return this;
    }

    /**
     * In px; applied to both buttons and replaces their layout padding.
     */
    public MessageDialogBuilder setButtonPadding(int left, int top, int right, int bottom) {
        this.buttonPadding = new int[]{left, top, right, bottom};
        return this;
    }

    /**
     * Must be positive to take effect; it sets the buttons' layout height in px.
     */
    public MessageDialogBuilder setButtonHeight(int buttonHeight) {
        this.buttonHeight = buttonHeight;
        return this;
    }

    /**
     * The close icon in the card's corner, which acts as the negative button.
     */
    public MessageDialogBuilder setCloseButtonVisibility(int closeButtonVisibility) {
        this.closeButtonVisibility = closeButtonVisibility;
        return this;
    }

    /**
     * The window's gravity; -1 keeps it centred.
     */
    public MessageDialogBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /**
     * The negative button's text where the content gives none.
     */
    public MessageDialogBuilder setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    /**
     * The positive button's text where the content gives none.
     */
    public MessageDialogBuilder setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    /**
     * In px; replaces the card's layout padding.
     */
    public MessageDialogBuilder setPadding(int left, int top, int right, int bottom) {
        this.padding = new int[]{left, top, right, bottom};
        return this;
    }

    /**
     * A drawable shown above the title; 0 shows none.
     */
    public MessageDialogBuilder setIconResId(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    /**
     * In px; also widens the gap between the card and the window edges.
     */
    public MessageDialogBuilder setMargins(int horizontal, int vertical) {
        this.marginHorizontal = horizontal;
        this.marginVertical = vertical;
        return this;
    }

    /**
     * Each call makes a new dialog from the current values. The dialog keeps this builder, so
     * fallback texts changed later still affect its next setContent.
     */
    public MessageDialog build() {
        return new MessageDialog(this);
    }
}
