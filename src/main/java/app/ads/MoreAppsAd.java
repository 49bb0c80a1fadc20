/*
 * Builds a vertical section of title, divider and text, coloured and set in fonts from the given
 * style, and makes it the container's only child. A tap anywhere on the section, not only on its
 * texts, starts a view intent for a store URL built from the developerId string.
 */
package app.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.Strings;

/**
 * The cross-promotion section: a title and a line of text, styled by the screen, that open the
 * developer's page on the store.
 */
public class MoreAppsAd {

    static void show(final Activity activity, ViewGroup container, MoreAppsStyle style) {
        LinearLayout section = new LinearLayout(activity);
        section.setOrientation(LinearLayout.VERTICAL);
        section.setBackgroundColor(style.backgroundColor);
        section.addView(createText(activity, Strings.moreAppsTitle, style.textColor, style.titleFont));
        View divider = new View(activity);
        divider.setBackgroundColor(style.dividerColor);
        // Height 1 is in pixels, so the divider stays one pixel thick on every density.
        section.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        section.addView(createText(activity, Strings.moreAppsText, style.textColor, style.textFont));
        section.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = "https://play.google.com/store/apps/developer?id=" + activity.getString(Strings.developerId);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        // Clearing first means calling show again replaces the section instead of stacking a
        // second one.
        container.removeAllViews();
        container.addView(section);
    }

    private static TextView createText(Activity activity, int text, int color, String font) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        // These values are pixels, not dp.
        view.setPadding(16, 16, 16, 16);
        // A null font leaves the platform's default typeface.
        if (font != null) {
            view.setTypeface(Typeface.createFromAsset(activity.getAssets(), font));
        }
        return view;
    }

    /**
     * Colours and the asset fonts of the section.
     */
    public static class MoreAppsStyle {
        /**
         * Unset colours stay 0, which Android draws as fully transparent.
         */
        public int textColor;
        public int backgroundColor;
        public int dividerColor;
        public String titleFont;
        public String textFont;
    }
}
