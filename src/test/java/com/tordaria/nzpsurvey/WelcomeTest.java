/*
 * Robolectric tests of where the Welcome splash leads: each test builds the activity, lets its
 * delay pass in real time, and reads the next started activity from its shadow.
 */
package com.tordaria.nzpsurvey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    private String routeAfterSplash() throws InterruptedException {
        Welcome welcome = Robolectric.setupActivity(Welcome.class);
        ShadowActivity shadow = shadowOf(welcome);
        // Nothing may start within the first 4.5 s; only after that does the wait begin for a
        // started activity with welcome finishing.
        Thread.sleep(4500);
        assertEquals(null, shadow.peekNextStartedActivity());
        TestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null && welcome.isFinishing());
        Intent next = shadow.getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void splashOpensLoginWithoutUserAndDashboardWithOne() throws InterruptedException {
        assertEquals(Login.class.getName(), routeAfterSplash());
        // Storing a user in the app's database between the two calls is what switches the expected
        // route from Login to Dashboard.
        TestSupport.storeUser(new DBController(RuntimeEnvironment.getApplication()));
        assertEquals(Dashboard.class.getName(), routeAfterSplash());
    }

    @Test
    public void leavingTheSplashEarlyOpensNothing() throws InterruptedException {
        // The activity is destroyed at once and then given 5.5 s, longer than the splash wait
        // above, so a start left pending from setup would show by then.
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().pause().stop().destroy().get();
        Thread.sleep(5500);
        assertEquals(null, shadowOf(welcome).peekNextStartedActivity());
    }
}
