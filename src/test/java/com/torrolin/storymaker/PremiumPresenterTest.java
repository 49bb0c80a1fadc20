/*
 * Builds the premium presenter by itself inside a plain activity with a custom dialog icon. A
 * purchase tap, with no billing available, ends in an error dialog, and the test checks that this
 * dialog shows the configured icon.
 */
package com.torrolin.storymaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import app.premium.PremiumPresenter;

@RunWith(RobolectricTestRunner.class)
public class PremiumPresenterTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void theDialogsShowTheIconTheyAreGiven() {
        StoryMakerApplication app = (StoryMakerApplication) RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PremiumPresenter presenter = PremiumPresenter.newBuilder(activity, () -> { }, app.billingDataSource)
                .setDeveloperEmail("support@torrolin.com").setDialogIconResId(R.drawable.dot).build();
        // The presenter's view becomes the whole content of the bare activity, so its plan layouts
        // can be found and clicked.
        activity.setContentView(presenter.getView());
        presenter.setProductIds(Arrays.asList("storymaker_lifetime", "storymaker_monthly", "storymaker_yearly"));
        // Waits two seconds before tapping, the same pause PremiumActivityTest takes to clear the
        // period in which the paywall drops taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        presenter.getView().findViewById(R.id.inAppItemPurchaseLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog error = ShadowDialog.getLatestDialog();
        ImageView icon = error.findViewById(R.id.messageDialogIcon);
        // Compares the resource id the drawable was created from, not its pixels.
        assertEquals(R.drawable.dot, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
