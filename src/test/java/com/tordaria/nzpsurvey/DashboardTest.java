/*
 * Tests the dashboard against the local survey server with a user already stored. It checks that
 * the header shows the user's details and asks for storage, camera and location permissions. It
 * checks that downloading fills the mouza table without copies and closes its progress dialog
 * whether the server has mouzas, has none or cannot be reached. It checks that a new survey needs
 * downloaded mouzas, and that an upload whose photo file is missing leaves the report pending.
 */
package com.tordaria.nzpsurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Opened on the same application context as the activities, so it sees their database.
     */
    private final DBController controller = new DBController(RuntimeEnvironment.getApplication());

    @Before
    public void signedIn() throws Exception {
        // The server starts only on the first call of the run. The user row is stored before every
        // test, so Dashboard has a user to show.
        TestSupport.server();
        TestSupport.storeUser(controller);
    }

    @Test
    public void showsTheUserAndAsksForPermissions() {
        Dashboard dashboard = Robolectric.setupActivity(Dashboard.class);
        assertEquals("Name: Asha Roy", ((TextView) dashboard.findViewById(R.id.nm)).getText().toString());
        assertEquals("Block Name: Sadar", ((TextView) dashboard.findViewById(R.id.bnm)).getText().toString());
        assertEquals("GP Name: Rampur", ((TextView) dashboard.findViewById(R.id.pnm)).getText().toString());
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(shadowOf(dashboard).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void downloadStoresTheBlocksMouzasOnceEach() throws Exception {
        Dashboard dashboard = Robolectric.setupActivity(Dashboard.class);
        // Downloads twice; finding three mouzas afterwards shows the second download adds no
        // copies.
        for (int download = 0; download < 2; download++) {
            dashboard.findViewById(R.id.dfw).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // The download finishes in the background, and waitFor keeps idling the main looper
            // until the dialog is dismissed.
            TestSupport.waitFor(() -> !progress.isShowing());
        }
        assertEquals(3, controller.getmouzas());
        assertEquals(Arrays.asList("Bhabanipur", "Kalinagar", "Ramnagar"),
                controller.getAllmouza("12").stream().map(m -> m.get("mouza")).toList());
    }

    @Test
    public void aDownloadWithNoMouzasOrNoAnswerClosesTheDialog() throws Exception {
        // A block the server has no mouzas for
        controller.updatePP1("surveyor1", "", "Asha Roy", "99", "104", "", "Sadar", "Rampur", "", "9876543210", "3");
        // With the user's block changed to 99, the server answers with no mouzas, and the dialog
        // still has to close.
        Dashboard dashboard = Robolectric.setupActivity(Dashboard.class);
        dashboard.findViewById(R.id.dfw).performClick();
        Dialog empty = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !empty.isShowing());

        // The server out of reach: nothing listens on port 1
        ProxySelector direct = ProxySelector.getDefault();
        // Routes every connection to a proxy on a port where nothing listens, so the request
        // fails. The default selector is put back in finally, so later tests reach the server
        // again.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)));
        try {
            dashboard.findViewById(R.id.dfw).performClick();
            Dialog unanswered = ShadowDialog.getLatestDialog();
            TestSupport.waitFor(() -> !unanswered.isShowing());
        } finally {
            ProxySelector.setDefault(direct);
        }
        assertEquals("Unable to retrieve data. URL may be invalid.", ShadowToast.getTextOfLatestToast());
        // Neither the empty answer nor the failed one stored any mouza.
        assertEquals(0, controller.getmouzas());
    }

    @Test
    public void newSurveyNeedsDownloadedMouzas() {
        Dashboard dashboard = Robolectric.setupActivity(Dashboard.class);
        // Taking this started activity out of the way lets the null check below see only what the
        // button itself starts.
        shadowOf(dashboard).getNextStartedActivity(); // the permission request
        dashboard.findViewById(R.id.rent).performClick();
        assertEquals("Please Download Data from Web First to continue Survey. Thank You....",
                ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(dashboard).getNextStartedActivity());

        // One stored mouza is enough for the button to open Survey.
        controller.insertM("501", "Bhabanipur", "12");
        dashboard.findViewById(R.id.rent).performClick();
        assertEquals(Survey.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReportWhosePostFailsStaysPending() throws Exception {
        // The photo path does not exist, so building the upload fails before anything reaches the
        // server.
        TestSupport.storeReport(controller, "7", "/nonexistent/photo.jpg");
        // The server's report count before the attempt, to show afterwards that it received
        // nothing.
        int received = TestSupport.server().reports.size();

        Dashboard dashboard = Robolectric.setupActivity(Dashboard.class);
        // Cleared so the null check at the end proves the failed upload showed no toast.
        ShadowToast.reset();
        dashboard.findViewById(R.id.rtw).performClick();
        // The failure shows only as a log entry under the "Dashboard" tag, so the test waits for
        // that entry.
        TestSupport.waitFor(() -> !ShadowLog.getLogsForTag("Dashboard").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("Dashboard").get(0).msg.contains("FileNotFoundException"));
        // The report is still counted as pending after the failure.
        assertEquals(1, controller.getrecordsc());
        assertEquals(received, TestSupport.server().reports.size());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
