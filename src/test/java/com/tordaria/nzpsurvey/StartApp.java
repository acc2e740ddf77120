/*
 * Runs the app from its launch screen. It starts Welcome, waits until Welcome opens its next
 * activity, builds that activity from the very intent Welcome sent, and prints the views on it.
 * The print walks the view tree depth first, showing each text view's text and hint and any other
 * view's content description.
 */
package com.tordaria.nzpsurvey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Starts the app as its launcher does, under Robolectric with the stand-in survey server up:
// Welcome's splash, then the screen it opens, whose views are printed.
// Run: mvn -q test -Dtest=StartApp
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestSupport.server();
        Welcome welcome = Robolectric.setupActivity(Welcome.class);
        System.out.println("Welcome shown full screen");
        // Welcome opens its next screen later, not during setup, so the test polls for it.
        TestSupport.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Opened " + screen.getClass().getSimpleName() + ":");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + " \"" + text.getText() + "\" hint \"" + text.getHint() + "\"");
        } else if (view.getContentDescription() != null) {
            System.out.println("  " + view.getClass().getSimpleName() + " \"" + view.getContentDescription() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
