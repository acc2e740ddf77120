/*
 * Tests the OTP screen under Robolectric. A wrong code is refused, the code that was sent stores
 * the user and opens Dashboard, the resend button counts down and then asks the server again, and
 * an incoming OTP SMS fills in the code field. Most tests first sign in through LoginTest.signIn;
 * the intent it returns carries the user's details and the code CheckOTP compares against.
 */
package com.tordaria.nzpsurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.widget.Button;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.HexFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckOTPTest {
    /**
     * Opened on the application context the activities use, so it reads the rows that verification
     * writes.
     */
    private final DBController controller = new DBController(RuntimeEnvironment.getApplication());

    /**
     * Types the code, presses verify and returns the class name of the activity that was started,
     * or null when none was, which is how a refused code shows.
     */
    private String verify(CheckOTP check, String otp) {
        ((EditText) check.findViewById(R.id.otp)).setText(otp);
        check.findViewById(R.id.btn_verify).performClick();
        Intent next = shadowOf(check).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theSentOtpStoresTheUserAndAWrongOneDoesNot() throws Exception {
        Intent signedIn = LoginTest.signIn("surveyor1", "9876543210");
        String otp = signedIn.getStringExtra("otp");

        CheckOTP check = Robolectric.buildActivity(CheckOTP.class, signedIn).setup().get();
        // Picks a code sure to differ from the one sent: 000000, or 111111 when 000000 was the
        // code sent.
        assertEquals(null, verify(check, "000000".equals(otp) ? "111111" : "000000"));
        assertEquals("Wrong OTP. Please Check.", ShadowToast.getTextOfLatestToast());
        // Nothing was stored by the refusal, as duplicate("1") still answers false.
        assertFalse(controller.duplicate("1"));

        assertEquals(Dashboard.class.getName(), verify(check, otp));
        assertEquals("Asha Roy", controller.getcontdetails().get(0).get("name"));

        // Signing in again updates the one stored user
        signedIn.putExtra("name", "Asha R. Roy");
        // Rebuilt from the same intent, which now carries the changed name, so the same code
        // verifies a second time.
        check = Robolectric.buildActivity(CheckOTP.class, signedIn).setup().get();
        assertEquals(Dashboard.class.getName(), verify(check, otp));
        assertEquals(1, controller.getcontdetails().size());
        assertEquals("Asha R. Roy", controller.getcontdetails().get(0).get("name"));
    }

    @Test
    public void resendCountsDownThenAsksTheServerAgain() throws Exception {
        Intent signedIn = LoginTest.signIn("surveyor1", "9876543210");
        CheckOTP check = Robolectric.buildActivity(CheckOTP.class, signedIn).setup().get();
        Button resend = check.findViewById(R.id.btn_resend);
        // After one second of main-looper time, the label shows a seconds value in the fifties,
        // e.g. "RESEND IN 59s", and the button is disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(resend.getText().toString().matches("RESEND IN 5\\ds"));
        assertFalse(resend.isEnabled());
        // Sixty more seconds runs the countdown past its end, which restores the plain label and
        // enables the button again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("RESEND", resend.getText().toString());
        assertTrue(resend.isEnabled());

        // The resend is seen through a line printed to standard output. The original stream is
        // restored in finally, so later output is not captured.
        PrintStream stdout = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            resend.performClick();
            // The request runs in the background, so this polls until the line naming the original
            // code appears; the resend is expected to carry the same code.
            TestSupport.waitFor(() -> log.toString().contains(
                    "OTP " + signedIn.getStringExtra("otp") + " would be sent to 9876543210"));
        } finally {
            System.setOut(stdout);
        }
    }

    @Test
    public void anOtpSmsFillsTheFieldAndPasses() {
        // Built directly with a known code instead of signing in, so the SMS can carry a matching
        // number.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckOTP.class)
                .putExtra("uname", "surveyor1").putExtra("otp", "482913");
        CheckOTP check = Robolectric.buildActivity(CheckOTP.class, intent).setup().get();

        // An SMS-DELIVER PDU from 9876543210 reading "Your OTP is 482913"
        byte[] pdu = HexFormat.of().parseHex("00040A81896745230100006221510100000012"
                + "D9775D0E7A52A1A0F41C44C3C972B119");
        // Sent as an ordinary broadcast with the "pdus" and "format" extras that
        // getMessagesFromIntent reads. Idling the main looper afterwards lets the receiver and the
        // screen's listener run.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();

        EditText otp = check.findViewById(R.id.otp);
        assertEquals("482913", otp.getText().toString());
        check.findViewById(R.id.btn_verify).performClick();
        assertEquals(Dashboard.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
    }
}
