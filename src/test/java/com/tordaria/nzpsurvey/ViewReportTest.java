/*
 * Tests that the report screen, opened from the dashboard, shows the pending and uploaded counts
 * and lists each report under the right one. Reports are stored with storeReport, one of them is
 * marked uploaded through updateR, and the first row of each list is rendered through its adapter
 * and read back.
 */
package com.tordaria.nzpsurvey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewReportTest {
    private final DBController controller = new DBController(RuntimeEnvironment.getApplication());

    /**
     * Opens a new screen each time from the intent the dashboard's button started, so the screen
     * reads the database as it stands at that moment.
     */
    private ViewReport openFromDashboard() {
        Dashboard dashboard = Robolectric.setupActivity(Dashboard.class);
        shadowOf(dashboard).getNextStartedActivity(); // the permission request
        dashboard.findViewById(R.id.rvw).performClick();
        return Robolectric.buildActivity(ViewReport.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String row(ListView list) {
        // Renders row 0 through the adapter rather than reading the list's child views.
        View row = list.getAdapter().getView(0, null, list);
        // sl goes through parseDouble, so a stored "1" reads back as "1.0".
        return Double.parseDouble(text(row, R.id.sl)) + " " + text(row, R.id.hhld) + " " + text(row, R.id.fnm);
    }

    @Test
    public void listsPendingAndUploadedReportsUnderTheirCounts() {
        TestSupport.storeUser(controller);
        ViewReport view = openFromDashboard();
        assertEquals("Pending upload: 0", text(view.getWindow().getDecorView(), R.id.pending));
        assertEquals("Uploaded: 0", text(view.getWindow().getDecorView(), R.id.uploaded));

        TestSupport.storeReport(controller, "1", "/photos/1.jpg");
        TestSupport.storeReport(controller, "2", "/photos/2.jpg");
        // Marks report 2 as uploaded, so each list should now hold exactly one report.
        controller.updateR("2", "1");
        view = openFromDashboard();
        assertEquals("Pending upload: 1", text(view.getWindow().getDecorView(), R.id.pending));
        ListView pending = view.findViewById(R.id.lst_pending);
        assertEquals(1, pending.getAdapter().getCount());
        assertEquals("1.0 hhld 1 fnm 1", row(pending));
        assertEquals("Uploaded: 1", text(view.getWindow().getDecorView(), R.id.uploaded));
        ListView uploaded = view.findViewById(R.id.lst_uploaded);
        assertEquals(1, uploaded.getAdapter().getCount());
        assertEquals("2.0 hhld 2 fnm 2", row(uploaded));
    }
}
