/*
 * Shared helpers for the tests. They start one server for the whole run from a data file, store
 * the user and reports in the shape the app stores them, and wait on background work while keeping
 * the main looper running.
 */
package com.tordaria.nzpsurvey;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import surveyserver.SurveyServer;

// The stand-in survey server, up once for all tests on port 80 (stubs/hosts points the app's host
// names here), and a wait for the app's background tasks
class TestSupport {
    private static SurveyServer server;

    /**
     * Synchronized and started only when null, so calls from any test share one server on port 80
     * and never start a second.
     */
    static synchronized SurveyServer server() throws IOException {
        if (server == null) {
            server = SurveyServer.start(80, Paths.get("stubs/survey-data.txt"));
        }
        return server;
    }

    // surveyor1 of stubs/survey-data.txt, as CheckOTP stores a signed-in user
    static void storeUser(DBController controller) {
        // The argument order follows the controller's insertPP1; DashboardTest changes the fourth
        // value, the block, through updatePP1.
        controller.insertPP1("surveyor1", "", "Asha Roy", "12", "104", "", "Sadar", "Rampur", "", "9876543210", "3");
    }

    // A pending report as Survey stores one, every field given
    static void storeReport(DBController controller, String sl, String imgurl) {
        HashMap<String, String> report = new HashMap<>();
        for (String key : Survey.FIELDS) {
            // Every value is its key followed by the serial, e.g. "hhld 7" for serial 7, so tests
            // can tell reports apart by any field.
            report.put(key, key + " " + sl);
        }
        for (String key : new String[]{"bnm", "pnm", "mouza", "latlng", "edt", "eby", "edtm"}) {
            report.put(key, key + " " + sl);
        }
        report.put("sl", sl);
        report.put("imgurl", imgurl);
        controller.insertR(report);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up with a failure after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling before each check runs the work that background tasks posted to the main
            // thread, which Robolectric runs only when the looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Sleeps 20 ms between checks so the background threads get time to run.
            Thread.sleep(20);
        }
    }
}
