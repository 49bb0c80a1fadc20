/*
 * Shows a styled message card. MessageDialogBuilder collects every style option and builds the
 * dialog. The constructor applies the options once and wires the buttons. setContent supplies
 * title, message and button texts afterwards. The dialog keeps the builder and reads its context,
 * button text size and fallback texts again later. Confirm runs after dismiss(). Every cancelling
 * path goes through cancel(), so the listener's onCancel is reached through one OnCancelListener.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrolin.storymaker.R;

/**
 * A card with an optional icon, a title, a message and two buttons. A button or the close icon
 * closes the dialog, then tells the listener: the positive button confirms, the negative button,
 * the close icon and Back cancel.
 */
public class MessageDialog extends Dialog {
    /**
     * Kept after construction for the context, the fallback button texts and the accent and sizes
     * used when styling buttons.
     */
    private final MessageDialogBuilder builder;
    private final TextView titleView;
    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;

    MessageDialog(final MessageDialogBuilder builder) {
        super(builder.context);
        this.builder = builder;
        // The window feature must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_dialog);
        // With the default transparent colour, only the card shows over the screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(builder.backgroundColor));
        // -1 leaves the window's default gravity in place.
        if (builder.gravity != -1) {
            getWindow().setGravity(builder.gravity);
        }

        // The card's layout params are cast to MarginLayoutParams, so the card's parent in the
        // layout must use margins.
        View card = findViewById(R.id.messageDialogCard);
        ((ViewGroup.MarginLayoutParams) card.getLayoutParams()).setMargins(builder.marginHorizontal, builder.marginVertical,
                builder.marginHorizontal, builder.marginVertical);
        // A null padding leaves the card's padding from the layout as it is.
        if (builder.padding != null) {
            card.setPadding(builder.padding[0], builder.padding[1], builder.padding[2], builder.padding[3]);
        }
        ((GradientDrawable) card.getBackground().mutate()).setStroke(builder.borderWidth, builder.accentColor);

        // The icon view stays as the layout sets it unless an icon is given.
        if (builder.iconResId != 0) {
            ImageView icon = findViewById(R.id.messageDialogIcon);
            icon.setImageResource(builder.iconResId);
            icon.setVisibility(View.VISIBLE);
        }

        // The title's own font wins over the header font. If both are null the typeface is null,
        // and setTypeface with a null typeface uses the default family in the given style.
        Typeface headerTypeface = typeface(builder.titleFont != null ? builder.titleFont : builder.headerFont);
        titleView = findViewById(R.id.messageDialogTitle);
        titleView.setTextColor(builder.titleColor);
        // The plain setTextSize takes sp, so 18 means 18sp.
        titleView.setTextSize(builder.titleTextSize);
        titleView.setGravity(builder.titleGravity);
        titleView.setTypeface(headerTypeface, builder.titleStyle);

        // The subtitle view is filled and shown only when a subtitle was set.
        if (builder.subtitle != null) {
            TextView subtitle = findViewById(R.id.messageDialogSubtitle);
            subtitle.setText(builder.subtitle);
            subtitle.setTextColor(builder.subtitleColor);
            subtitle.setTypeface(typeface(builder.headerFont));
            subtitle.setVisibility(View.VISIBLE);
        }

        Typeface commonTypeface = typeface(builder.commonFont);
        messageView = findViewById(R.id.messageDialogMessage);
        messageView.setTextColor(builder.messageColor);
        messageView.setTextSize(builder.messageTextSize);
        messageView.setTypeface(commonTypeface, builder.messageStyle);

        positiveButton = findViewById(R.id.messageDialogPositive);
        negativeButton = findViewById(R.id.messageDialogNegative);
        // Both buttons share the common typeface and the builder's text size; only their text
        // colour and background differ.
        styleButton(positiveButton, builder.positiveButtonTextColor, builder.positiveButtonBackground, commonTypeface);
        styleButton(negativeButton, builder.negativeButtonTextColor, builder.negativeButtonBackground, commonTypeface);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback, so the dialog is already closing when onConfirm
                // runs.
                dismiss();
                builder.listener.onConfirm();
            }
        });
        // Shared by the negative button and the close icon. cancel() dismisses the dialog and
        // fires the cancel listener below, the same path Back takes.
        View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        };
        negativeButton.setOnClickListener(cancel);

        View close = findViewById(R.id.messageDialogClose);
        close.setVisibility(builder.closeButtonVisibility);
        close.setOnClickListener(cancel);

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                builder.listener.onCancel();
            }
        });
    }

    private Typeface typeface(String fontPath) {
        // A null path gives a null typeface, which leaves the default font.
        return fontPath != null ? Typeface.createFromAsset(builder.context.getAssets(), fontPath) : null;
    }

    /**
     * A named background drawable replaces the accent fill.
     */
    private void styleButton(Button button, int textColor, String backgroundName, Typeface typeface) {
        Context context = builder.context;
        button.setTextColor(textColor);
        button.setTextSize(builder.buttonTextSize);
        button.setTypeface(typeface);
        // getIdentifier returns 0 for a name it cannot find, so an unknown drawable name also
        // falls back to the accent fill.
        int backgroundId = backgroundName == null ? 0 : context.getResources().getIdentifier(backgroundName, "drawable", context.getPackageName());
        if (backgroundId != 0) {
            button.setBackgroundResource(backgroundId);
        } else {
            GradientDrawable fill = new GradientDrawable();
            fill.setColor(builder.accentColor);
            // Corners of 4dp, e.g. 8px at density 2.
            fill.setCornerRadius(context.getResources().getDisplayMetrics().density * 4);
            button.setBackground(fill);
        }
        // Without padding from the builder, the button keeps its layout padding.
        if (builder.buttonPadding != null) {
            button.setPadding(builder.buttonPadding[0], builder.buttonPadding[1], builder.buttonPadding[2], builder.buttonPadding[3]);
        }
        // Writes straight into the existing layout params; 0 or less keeps the layout's height.
        if (builder.buttonHeight > 0) {
            button.getLayoutParams().height = builder.buttonHeight;
        }
    }

    /**
     * Can be called again to change the texts; each call resolves both button labels afresh.
     */
    public void setContent(MessageDialogContent content) {
        titleView.setText(content.title);
        messageView.setText(content.message);
        // Example: with no positive text in the content and a builder button text of "Got it", the
        // button reads "Got it"; with neither it shows the system OK text.
        positiveButton.setText(text(content.positiveText, builder.buttonText, android.R.string.ok));
        negativeButton.setText(text(content.negativeText, builder.negativeText, android.R.string.cancel));
    }

    /**
     * The content's text, else the builder's, else the system's word for the button.
     */
    private String text(String contentText, String builderText, int systemText) {
        if (contentText != null) {
            return contentText;
        }
        return builderText != null ? builderText : getContext().getString(systemText);
    }

    /**
     * Changes only the message; title and buttons keep their text.
     */
    public void updateMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Takes a View visibility constant, e.g. View.GONE to leave only the positive button.
     */
    public void setNegativeButtonVisibility(int visibility) {
        negativeButton.setVisibility(visibility);
    }

    /**
     * Told when a button closes the dialog.
     */
    public interface MessageDialogListener {
        void onCancel();

        void onConfirm();
    }
}
