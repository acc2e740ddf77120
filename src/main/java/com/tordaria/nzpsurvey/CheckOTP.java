/*
 * Checks a one-time code, typed in or filled from an SMS, against the code passed in the launching
 * Intent. When they match, it stores the user's details locally and opens Dashboard. onCreate
 * copies the Intent extras into fields that verify later writes through DBController, so those
 * extras must be present before any click. A 60-second CountDownTimer relabels the resend button
 * each second and enables it at the end, and onDestroy cancels it so no tick runs after the screen
 * is gone. Resend sends a background GET through DownloadTask and downloadContent, while the code
 * to match stays the one from the Intent.
 */
package com.tordaria.nzpsurvey;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CheckOTP extends AppCompatActivity {
    EditText txtotp;
    Button btnverify;
    String eml,mob;
    DBController controller = new DBController(this);
    String uname,pass,name,ulvl;
    Button btnrsnd;
    /**
     * otp holds the expected code from the Intent, and the other strings are passed unchanged into
     * the stored record.
     */
    String otp,bnm,gnm,bsl,gsl,snsl,snm;
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_check_otp);

        uname  = getIntent().getExtras().getString("uname");
        name = getIntent().getExtras().getString("name");
        mob = getIntent().getExtras().getString("mob");
        ulvl = getIntent().getExtras().getString("ulvl");
        bsl  = getIntent().getExtras().getString("bsl");
        gsl = getIntent().getExtras().getString("gsl");
        bnm  = getIntent().getExtras().getString("bnm");
        gnm = getIntent().getExtras().getString("gnm");
        otp = getIntent().getExtras().getString("otp");


        txtotp = (EditText) findViewById(R.id.otp);
        // Fill the OTP field automatically from the received SMS
        SmsBroadcastReceiver.bindListener(messageText -> txtotp.setText(messageText));

        btnrsnd = (Button) findViewById(R.id.btn_resend);
        btnverify = (Button) findViewById(R.id.btn_verify);
        // The timer runs 60000 ms with 1000 ms ticks, and the label uses integer division, so
        // 59800 ms left shows as "RESEND IN 59s".
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                btnrsnd.setText("RESEND IN " + millisUntilFinished / 1000 + "s");
            }

            public void onFinish() {
                btnrsnd.setText("RESEND");
                // The timer is started only once, so after the first minute the button stays
                // enabled for every later resend.
                btnrsnd.setEnabled(true);
                btnrsnd.setBackgroundColor(Color.parseColor("#203e5f"));
                btnrsnd.setTextColor(Color.parseColor("#FFFFFF"));
            }
        };
        countDownTimer.start();

        btnverify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verify();
            }
        });

        btnrsnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The uname extra, not mob, is sent as the mob query parameter.
                new DownloadTask().execute("http://council.example/ENGINEER/rotp.php?mob=" + uname);
            }
        });
    }

    @Override
    protected void onDestroy() {
        countDownTimer.cancel();
        super.onDestroy();
    }
    public void verify()
    {
        String otp1=txtotp.getText().toString();
        // This is an exact string match, so "1234 " does not equal "1234".
        if(otp.equals(otp1)) {
            // The result of duplicate("1") chooses between insert and update, and the empty
            // strings fill columns this screen has no value for.
            if (!controller.duplicate("1")) {
                controller.insertPP1(uname, "", name,bsl,gsl,"",bnm, gnm,"", mob,ulvl);
            } else {
                controller.updatePP1(uname, "", name,  bsl,gsl,"",bnm, gnm,"", mob,ulvl);
            }
            Intent dialogIntent = new Intent(this, Dashboard.class);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(dialogIntent);
            // Finishing removes this screen, so Back from Dashboard does not return to code entry.
            finish();
        }
        else {
            Toast.makeText(getApplicationContext(),"Wrong OTP. Please Check.",Toast.LENGTH_SHORT).show();
        }


    }

    // Requests a new OTP in the background; the response is not used.
    private class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            // urls[0] is the url passed to execute().
            try {
                return downloadContent(urls[0]);
            } catch (IOException e) {
                // The error text is returned instead of thrown, and since onPostExecute ignores
                // the result, a failed resend shows nothing.
                return "Unable to retrieve data. URL may be invalid.";
            }
        }
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected void onPostExecute(String result) {

        }
    }

    // Reads the whole response body of a GET request as one string
    private String downloadContent(String myurl) throws IOException {
        InputStream is = null;
        StringBuffer output = new StringBuffer("");
        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // With these limits, a slow server can hold the background thread for minutes before
            // an IOException.
            conn.setReadTimeout(100000 /* milliseconds */);
            conn.setConnectTimeout(150000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            // The status code is only logged, and for error codes getInputStream throws
            // IOException, which doInBackground turns into the error text.
            int response = conn.getResponseCode();
            Log.d("TAG", "The response is: " + response);
            is = conn.getInputStream();
            BufferedReader buffer = new BufferedReader(
                    new InputStreamReader(is));
            String s = "";
            // readLine drops line breaks, so a multi-line body comes back joined into one line.
            while ((s = buffer.readLine()) != null)
                output.append(s);


            return output.toString();

            // Makes sure that the InputStream is closed after the app is
            // finished using it.
        } finally {
            // is stays null when the request fails before a body stream opens, so only an opened
            // stream is closed.
            if (is != null) {
                is.close();
            }
        }
    }


}
