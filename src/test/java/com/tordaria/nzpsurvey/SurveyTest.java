/*
 * Takes one report from entry to upload. With a user and three mouzas stored and every permission
 * granted, the dashboard opens Survey. The test picks a mouza, fills two inputs, feeds in a GPS
 * fix and a camera bitmap and saves, then checks the stored row. It then uploads from the
 * dashboard and compares what the server received, photo bytes included. A second test shows that
 * saving without a photo stores nothing.
 */
package com.tordaria.nzpsurvey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import surveyserver.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    private final DBController controller = new DBController(RuntimeEnvironment.getApplication());
    private Dashboard dashboard;

    @Before
    public void signedInWithMouzas() throws Exception {
        TestSupport.server();
        TestSupport.storeUser(controller);
        controller.insertM("501", "Bhabanipur", "12");
        controller.insertM("502", "Kalinagar", "12");
        // Stored under another block, so the spinner's count of two shows that Survey filters
        // mouzas by the user's block.
        controller.insertM("601", "Dakshinpara", "13");
        // Granted before Dashboard starts, so Survey can request GPS updates in its onCreate.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dashboard = Robolectric.setupActivity(Dashboard.class);
    }

    private Survey openSurvey() {
        dashboard.findViewById(R.id.rent).performClick();
        // Builds Survey from the intent the button started, as the system would.
        return Robolectric.buildActivity(Survey.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
    }

    @Test
    public void recordsAReportWithPhotoAndPositionThatIsThenUploaded() throws Exception {
        Survey survey = openSurvey();
        Spinner mouza = survey.findViewById(R.id.mouza);
        assertEquals(2, mouza.getCount());
        // Index 1 picks the second mouza of the user's block, which is expected back as the
        // report's mouza.
        mouza.setSelection(1);
        LinearLayout fields = survey.findViewById(R.id.fields);
        ((EditText) fields.findViewWithTag("hhld")).setText("HH-17");
        ((EditText) fields.findViewWithTag("fnm")).setText("Rina Mondal");

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5);
        here.setLongitude(88.25);
        // The simulated fix reaches Survey's listener once the main looper is idled.
        shadowOf((LocationManager) survey.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();

        survey.findViewById(R.id.btn_photo).performClick();
        Intent camera = shadowOf(survey).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Answers the camera request with an 8 by 6 bitmap under "data", which Survey writes to a
        // JPEG file.
        shadowOf(survey).receiveResult(camera, Activity.RESULT_OK, new Intent()
                .putExtra("data", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)));

        survey.findViewById(R.id.btn_save).performClick();
        assertTrue(survey.isFinishing());
        HashMap<String, String> report = controller.getAllReport().get(0);
        // Parsed as a number, so either "1" or "1.0" coming back from the database passes.
        assertEquals(1, Double.parseDouble(report.get("sl")), 0);
        assertEquals("Kalinagar", report.get("mouza"));
        assertEquals("HH-17", report.get("hhld"));
        assertEquals("Rina Mondal", report.get("fnm"));
        assertEquals("", report.get("sex"));
        assertEquals("Sadar", report.get("bnm"));
        assertEquals("Rampur", report.get("pnm"));
        assertEquals("surveyor1", report.get("eby"));
        assertEquals("22.5,88.25", report.get("latlng"));
        assertEquals("0", report.get("stat"));
        // The saved photo's bytes, for comparing with what the server receives.
        byte[] photo = Files.readAllBytes(Paths.get(report.get("imgurl")));

        SurveyServer server = TestSupport.server();
        // The server keeps every report it received during the run, so this count is where the
        // upload will land, and the toast's number is one past it.
        int received = server.reports.size();
        dashboard.findViewById(R.id.rtw).performClick();
        // The upload runs in the background; it is done once the controller counts one uploaded
        // report.
        TestSupport.waitFor(() -> controller.getrecordss() == 1);
        assertEquals("Report " + (received + 1) + " Submitted Successfully. Thank you....",
                ShadowToast.getTextOfLatestToast());
        Map<String, byte[]> uploaded = server.reports.get(received);
        assertEquals("HH-17", new String(uploaded.get("hhld")));
        assertEquals("22.5,88.25", new String(uploaded.get("latlng")));
        assertArrayEquals(photo, uploaded.get("image"));
        assertEquals(0, controller.getrecordsc());
    }

    @Test
    public void saveWithoutAPhotoStoresNothing() {
        Survey survey = openSurvey();
        survey.findViewById(R.id.btn_save).performClick();
        assertEquals("Please take a photo first.", ShadowToast.getTextOfLatestToast());
        // A refused save inserts no row at all.
        assertEquals(0, controller.getrecords());
    }
}
