/*
 * Checks that the app's launcher entry is MainActivity and that its Next button starts
 * MainTwoPage.
 */
package com.elvivel.furnitureaddon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the app as a launcher does, then follows the start page's Next button. */
    @Test
    public void launchIntentOpensStartPageWhoseNextOpensSecondPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest's launcher declaration, so this tests
        // that declaration rather than naming the class directly.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // The class is loaded from the intent's component, and the launch intent is passed in, so
        // the page starts as it would from a launcher.
        Activity start = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        start.findViewById(R.id.btn_install).performClick();

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainTwoPage.class.getName(), next.getComponent().getClassName());
    }
}
