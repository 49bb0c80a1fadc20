/*
 * Checks that the application Robolectric starts already holds a billing data source and a
 * storyMaker object, and that hasPurchase reports false while nothing has been bought.
 */
package com.torrolin.storymaker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoryMakerApplicationTest {

    @Test
    public void startCreatesTheBillingSourceAndTheAdSdkForAnUnpaidUser() {
        StoryMakerApplication app = (StoryMakerApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.billingDataSource);
        assertNotNull(app.storyMaker);
        assertFalse(app.hasPurchase());
    }
}
