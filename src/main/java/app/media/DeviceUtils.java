/*
 * Static helpers that turn resources and platform values into display-ready output: a dp length
 * into whole pixels, a string resource into text with one typeface span over its full length, and
 * a multi-line report of Build fields whose labels come from StringIds. The class is abstract and
 * holds only static members, so it is used without an instance. Each method reads through the
 * given Context's resources.
 */
package app.media;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

public abstract class DeviceUtils {

    //To get pixels from density
    public static int dpToPx(final Context context, final float dp) {
        // Multiplies by the display density and drops the fraction, so 10 dp at density 2.75 gives
        // 27.5 and returns 27.
        final float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    public static CharSequence createTypefaceSpannedText(final Context context, final Typeface typeface, final int stringId) {
        final SpannableString spannableString = new SpannableString(context.getResources().getString(stringId));
        final CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(typeface);
        // The span runs from 0 to the full string length with flags 0, so the typeface covers
        // every character of the resource text.
        spannableString.setSpan(typefaceSpan, 0, context.getResources().getString(stringId).length(), 0);

        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder().append(spannableString);
        return spannableStringBuilder.subSequence(0, spannableStringBuilder.length());
    }

    public static String getDeviceInfo(final Context context) {
        // Each line is a resource label followed directly by the Build value with no separator,
        // except the SDK and release lines, which put a space after the label. The last line has
        // no trailing newline.
        return context.getResources().getString(StringIds.brandLabel) + Build.BRAND + "\n"
                + context.getResources().getString(StringIds.deviceLabel) + Build.DEVICE + "\n"
                + context.getResources().getString(StringIds.displayLabel) + Build.DISPLAY + "\n"
                + context.getResources().getString(StringIds.hardwareLabel) + Build.HARDWARE + "\n"
                + context.getResources().getString(StringIds.hostLabel) + Build.HOST + "\n"
                + context.getResources().getString(StringIds.idLabel) + Build.ID + "\n"
                + context.getResources().getString(StringIds.manufacturerLabel) + Build.MANUFACTURER + "\n"
                + context.getResources().getString(StringIds.modelLabel) + Build.MODEL + "\n"
                + context.getResources().getString(StringIds.productLabel) + Build.PRODUCT + "\n"
                + context.getResources().getString(StringIds.tagsLabel) + Build.TAGS + "\n"
                + context.getResources().getString(StringIds.typeLabel) + Build.TYPE + "\n"
                + context.getResources().getString(StringIds.userLabel) + Build.USER + "\n"
                + context.getResources().getString(StringIds.cpuAbiLabel) + Build.CPU_ABI + "\n"
                + context.getResources().getString(StringIds.sdkLabel) + " " + Build.VERSION.SDK + "\n"
                + context.getResources().getString(StringIds.releaseLabel) + " " + Build.VERSION.RELEASE;
    }
}
