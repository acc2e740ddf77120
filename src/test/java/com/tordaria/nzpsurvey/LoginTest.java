/*
 * Tests the login screen. It checks that the screen asks for permission to read SMS and toasts
 * each outcome, that a registered user's sign-in opens CheckOTP with the user's details and a
 * six-character code as extras, and that a wrong number gets a failure toast. signIn is shared
 * with CheckOTPTest, which carries on from the intent it returns.
 */
package com.tordaria.nzpsurvey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void asksForSmsPermissionAndToastsItsOutcome() {
        Login login = Robolectric.setupActivity(Login.class);
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_SMS, request.requestedPermissions[0]);

        // Calls the result callback directly with the recorded request's code and permissions,
        // once as granted and once as denied.
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted now you can read the SMS", ShadowToast.getTextOfLatestToast());
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Oops you just denied the permission", ShadowToast.getTextOfLatestToast());

        // With the permission already held, a new login screen does not ask again and says so in a
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        Robolectric.setupActivity(Login.class);
        assertEquals("You already have the permission", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Starts the server and grants SMS reading so no permission request gets in the way, then
     * signs in with the given username and mobile number. It returns the intent that was started,
     * or null when the sign-in failed.
     */
    static Intent signIn(String username, String mobile) throws Exception {
        TestSupport.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        Login login = Robolectric.setupActivity(Login.class);
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(mobile);
        // Cleared so a toast left over from the permission check cannot end the wait early.
        ShadowToast.reset();
        login.findViewById(R.id.email_sign_in_button).performClick();
        // The sign-in goes to the server in the background; the wait ends on either a started
        // activity or a toast, which covers both success and failure.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
                || ShadowToast.getTextOfLatestToast() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void registeredUserGetsToCheckOtpWithTheirDetails() throws Exception {
        Intent next = signIn("surveyor1", "9876543210");
        assertEquals(CheckOTP.class.getName(), next.getComponent().getClassName());
        assertEquals("surveyor1", next.getStringExtra("uname"));
        assertEquals("Asha Roy", next.getStringExtra("name"));
        assertEquals("9876543210", next.getStringExtra("mob"));
        assertEquals("12", next.getStringExtra("bsl"));
        assertEquals("Rampur", next.getStringExtra("gnm"));
        assertEquals(6, next.getStringExtra("otp").length());
    }

    @Test
    public void unknownUserIsToldTheSignInFailed() throws Exception {
        // The mobile number goes into the password field, and a wrong one starts nothing.
        assertEquals(null, signIn("surveyor1", "1111111111"));
        assertEquals("Wrong Password. Try Again.....", ShadowToast.getTextOfLatestToast());
    }
}
