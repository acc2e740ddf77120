/*
 * Shows the locally stored reports in two lists, those still pending upload and those already
 * uploaded, each under the count the controller gives for it. Everything is read once in onCreate,
 * so the screen shows the state at the time it was opened.
 */
package com.tordaria.nzpsurvey;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewReport extends AppCompatActivity {
    DBController controller = new DBController(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_view_report);

        ((TextView) findViewById(R.id.pending)).setText("Pending upload: " + controller.getrecordsc());
        showReports((ListView) findViewById(R.id.lst_pending), controller.getAllRecord());
        ((TextView) findViewById(R.id.uploaded)).setText("Uploaded: " + controller.getrecordss());
        showReports((ListView) findViewById(R.id.lst_uploaded), controller.getAllRecordS());
    }

    /**
     * Each row shows a report's sl, hhld and fnm values in the row layout's views with the
     * matching ids.
     */
    private void showReports(ListView list, ArrayList<HashMap<String, String>> reports) {
        list.setAdapter(new SimpleAdapter(this, reports, R.layout.row_report,
                new String[]{"sl", "hhld", "fnm"}, new int[]{R.id.sl, R.id.hhld, R.id.fnm}));
    }
}
