/*
 * Lets the stored user fill in one survey report and save it in the local database. onCreate loads
 * the first stored user and that user's mouzas into the spinner, builds one text input per key in
 * FIELDS and starts GPS updates that keep latlng current. A camera result writes a JPEG file and
 * sets imgurl. btn_save then refuses to go on without that photo, collects the inputs, picks the
 * next free serial, adds the user, place, position and time values, inserts the report and closes
 * the screen.
 */
package com.tordaria.nzpsurvey;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Survey extends AppCompatActivity {
    // The report's own fields, one text input each
    static final String[] FIELDS = {"hhld", "fnm", "sex", "cat", "res", "aadh", "nhr", "sow", "sor",
            "nam", "fhh", "hwd", "hwn", "lhd", "hws", "des", "ms", "ptg", "lrb", "mot", "mech", "kcc",
            "hwam", "hwna", "amo", "pit", "ppt", "oar", "olp", "oao", "aom", "oal"};
    /**
     * The request code onActivityResult matches, to tell the camera's answer apart from any other
     * result.
     */
    private static final int CAMERA_REQUEST = 1;
    DBController controller = new DBController(this);
    HashMap<String, String> user;
    ArrayList<HashMap<String, String>> mouzas;
    Spinner spnmouza;
    LinearLayout fields;
    /**
     * imgurl stays null until a photo file is written, and btn_save will not store a report while
     * it is null. latlng starts empty, so a report saved before any fix stores an empty position.
     */
    String imgurl, latlng = "";
    LocationManager locationManager;
    /**
     * Each fix overwrites latlng, so a report gets the latest position, e.g. "22.5,88.25" for
     * latitude 22.5 and longitude 88.25.
     */
    LocationListener locationListener = location -> latlng = location.getLatitude() + "," + location.getLongitude();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_survey);

        // Takes the first stored user row. With no row stored, get(0) throws, so this screen needs
        // a user stored before it opens.
        user = controller.getcontdetails().get(0);
        // Only mouzas stored under the user's bsl are offered: a user with bsl 12 sees those of 12
        // but not one stored under 13.
        mouzas = controller.getAllmouza(user.get("bsl"));
        spnmouza = (Spinner) findViewById(R.id.mouza);
        // Each spinner row is a map whose "mouza" value is the text shown; btn_save reads the
        // selected map back.
        spnmouza.setAdapter(new SimpleAdapter(this, mouzas, android.R.layout.simple_spinner_item,
                new String[]{"mouza"}, new int[]{android.R.id.text1}));

        fields = (LinearLayout) findViewById(R.id.fields);
        for (String key : FIELDS) {
            EditText txt = new EditText(this);
            txt.setHint(key);
            // The tag is the key btn_save finds each input by, so the inputs and the report's keys
            // always match FIELDS.
            txt.setTag(key);
            fields.addView(txt);
        }

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Updates are requested only when fine location is already granted; without it no request
        // is made here and latlng stays empty.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Asks for GPS fixes at most once a second, with no minimum distance between them.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops fixes once the screen is gone. This runs even when no updates were requested.
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    public void btn_photo(View v) {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            // The camera's thumbnail, kept in a file of the app
            File photo = new File(getFilesDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            // The "data" extra holds the camera's small bitmap, written as a quality-90 JPEG.
            // imgurl is set only after compress returns, so a failed write leaves the earlier
            // value.
            try (FileOutputStream out = new FileOutputStream(photo)) {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                imgurl = photo.getAbsolutePath();
            } catch (IOException e) {
                // A failure is only printed. imgurl keeps its earlier value, null if no photo was
                // saved yet, and in that case saving stays blocked.
                e.printStackTrace();
            }
        }
    }

    public void btn_save(View v) {
        if (imgurl == null) {
            Toast.makeText(getApplicationContext(), "Please take a photo first.", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> report = new HashMap<String, String>();
        for (String key : FIELDS) {
            // Every input is stored, and an empty one is stored as "".
            report.put(key, ((EditText) fields.findViewWithTag(key)).getText().toString());
        }
        // The serial is the smallest positive number duplicateR does not report: with reports 1
        // and 2 stored, the loop tries 1 and 2 and stops at 3. A gap, such as a missing 2, is
        // filled first.
        int sl = 1;
        while (controller.duplicateR(String.valueOf(sl))) {
            sl++;
        }
        // One Date feeds both the day and the full timestamp, so the two always agree.
        Date now = new Date();
        report.put("sl", String.valueOf(sl));
        report.put("bnm", user.get("bnm"));
        // The report's pnm is taken from the user's gnm value.
        report.put("pnm", user.get("gnm"));
        // With nothing selected, for example an empty mouza list, the report stores an empty
        // mouza.
        report.put("mouza", spnmouza.getSelectedItem() == null ? ""
                : ((HashMap<String, String>) spnmouza.getSelectedItem()).get("mouza"));
        report.put("latlng", latlng);
        report.put("imgurl", imgurl);
        report.put("edt", new SimpleDateFormat("yyyy-MM-dd").format(now));
        report.put("edtm", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
        report.put("eby", user.get("username"));
        controller.insertR(report);
        Toast.makeText(getApplicationContext(), "Report " + sl + " Saved.", Toast.LENGTH_SHORT).show();
        // Closes the screen after the insert, so the next report starts from fresh inputs and a
        // null imgurl.
        finish();
    }
}
