/*
 * Main screen after login. It shows the stored user's name, block and GP, and offers four actions.
 * Downloading fetches an XML list for the user's block and inserts or updates each item through
 * DBController, with a progress dialog open until parsing ends. Uploading loads every stored
 * report into RdetailsArr and starts one UploadFileToServer per list index. Each task posts a
 * multipart form with the report's image and fields and marks the report on a success reply.
 * Entering a survey needs downloaded rows first, and all views are placed by margins scaled from a
 * 480 by 800 design grid.
 */
package com.tordaria.nzpsurvey;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Dashboard extends AppCompatActivity {

    ProgressBar progressBar;
    private static final String TAG = Dashboard.class.getSimpleName();
    ImageButton btndfw,btnrent,btnrtw,btnrvw;
    String username,bsl,bnm,pnm,gsl,name;
    TextView txtnm,txtbnm,txtpnm;
    ProgressDialog prgDialog;
    /**
     * Created with this activity as its context; every local storage read and write on this screen
     * goes through it.
     */
    DBController controller = new DBController(this);
    /**
     * Filled by btn_rtw; each upload task looks up its own report here by the index it was started
     * with.
     */
    ArrayList<HashMap<String, String>> RdetailsArr = new ArrayList<HashMap<String, String>>();
    /**
     * Set by uploadFile to the report that is currently being sent.
     */
    HashMap<String, String> RdetailsHash = new HashMap<String, String>();
    private int STORAGE_PERMISSION_CODE = 23;
    private int CAMERA_PERMISSION_CODE = 22;
    public static final int LOCATION_PERMISSION_CODE = 19;
    /**
     * Byte length of the multipart body being uploaded. It is set before the request is sent and
     * is the divisor for progress percentages.
     */
    long totalSize = 0;
    /**
     * Checked together by checkPermissions, and requested in one dialog if any of them is missing.
     */
    String[] permissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Request code that ties the request made in checkPermissions to its answer in
     * onRequestPermissionsResult.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide the action bar and the status bar.
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_dashboard);

        // Reads the stored login details. get(0) needs at least one row; an empty list would throw
        // IndexOutOfBoundsException.
        ArrayList<HashMap<String, String>> PSdetailsArr=controller.getcontdetails();

        HashMap<String, String> PSdetailsHash=PSdetailsArr.get(0);

        username=PSdetailsHash.get("username");
        name=PSdetailsHash.get("name");
        bsl=PSdetailsHash.get("bsl");
        gsl=PSdetailsHash.get("gsl");
        bnm=PSdetailsHash.get("bnm");
        // The GP name is stored under the key gnm, not pnm.
        pnm=PSdetailsHash.get("gnm");

        btndfw=(ImageButton)findViewById(R.id.dfw);
        btnrtw=(ImageButton)findViewById(R.id.rtw);
        btnrent=(ImageButton)findViewById(R.id.rent);
        btnrvw=(ImageButton)findViewById(R.id.rvw);

        txtnm=(TextView)findViewById(R.id.nm);
        txtbnm=(TextView)findViewById(R.id.bnm);
        txtpnm=(TextView)findViewById(R.id.pnm);

        txtnm.setText("Name: "+name);
        txtbnm.setText("Block Name: "+bnm);
        txtpnm.setText("GP Name: "+pnm);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Runs after every view is looked up and before the first layout pass, so the scaled
        // margins apply from the first frame.
        setPos();
        // The toast appears only when all four permissions were already granted; otherwise a
        // request starts and no toast is shown.
        if(checkPermissions())
            Toast.makeText(getApplicationContext(),"Permission Granted....",Toast.LENGTH_SHORT).show();
    }

    /**
     * Collects every entry in permissions that is not yet granted and requests them all in one
     * call. It returns true only when none were missing. The answer arrives later in
     * onRequestPermissionsResult, so false means the request is pending, not that it was denied.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p:permissions){
            result = ContextCompat.checkSelfPermission(getApplicationContext(),p);
            if (result != PackageManager.PERMISSION_GRANTED){
                listPermissionsNeeded.add(p);
            }
        }
        boolean retval = true;
        if (!listPermissionsNeeded.isEmpty()){
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),MULTIPLE_PERMISSIONS );
            retval = false;
        }
        return retval;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the MULTIPLE_PERMISSIONS request is handled here; any other request code falls
        // through with no effect.
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS:{
                if(grantResults.length>0&&grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                }else{
                    String permission = "";
                    for (String per : permissions){
                        permission += "\n" + per;
                    }
                }
                return;
            }
        }
    }

    public void btn_dfw(View v)
    {
        // The block serial bsl is sent in the bnm query parameter.
        String link="http://survey-server.example/survey/get_mouza_xml.php?bnm="+bsl;
        System.out.println(link);
        new DownloadTask().execute(link);

        // The dialog is created after the task starts, yet it always exists in time.
        // onPostExecute, which dismisses it through addItem, runs on the main thread only after
        // this handler returns.
        prgDialog = new ProgressDialog(this);
        prgDialog.setMessage("Downloading Data. Please wait.....");
        prgDialog.show();

    }
    public void btn_rtw(View v)
    {
        // Reloads all stored reports and starts one upload task per list index.
        RdetailsArr = controller.getAllReport();
        for(int i=0;i<RdetailsArr.size();i++)
        {
            new UploadFileToServer().execute(i);
        }
    }
    public void btn_rent(View v)
    {
        // getmouzas must return a count above zero before the survey screen opens; otherwise the
        // user is told to download first.
        if (controller.getmouzas()>0){
            startActivity(new Intent(getApplicationContext(),Survey.class));
        }
        else
        {
            Toast.makeText(getApplicationContext(),"Please Download Data from Web First to continue Survey. Thank You....", Toast.LENGTH_SHORT).show();
        }

    }

    public void btn_rvw(View v)
    {
        startActivity(new Intent(getApplicationContext(),ViewReport.class));
    }

    private class DownloadTask extends AsyncTask<String,Void,String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... urls) {
            // Returned instead of content when the download throws IOException, so addItem
            // receives this message rather than XML.
            String tmpval="Unable to retrieve data. URL may be invalid.";
            try
            {
                return downloadContent(urls[0]);
            }
            catch(IOException e)
            {
            }
            return tmpval;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so addItem can dismiss the dialog and show toasts.
            addItem(result);
        }
    }

    /**
     * Parses the downloaded text as XML and stores the sl, bnm and nm attributes of each item
     * element. An item whose sl already exists is updated and any other is inserted, so a repeated
     * download refreshes rows rather than duplicating them. A document with no item elements
     * changes nothing but still closes the dialog.
     */
    public void addItem(String xml)
    {
        XMLParser parser=new XMLParser();
        System.out.println(xml);
        // getBytes uses the platform default charset, which on Android is UTF-8.
        InputStream stream = new ByteArrayInputStream(xml.getBytes());
        Document document = parser.getDomElement(stream);
        if(document==null)
        {
            // Not XML: the download failed and xml holds its message
            prgDialog.dismiss();
            Toast.makeText(getApplicationContext(),xml,Toast.LENGTH_LONG).show();
            return;
        }
        NodeList nl = document.getElementsByTagName("item");
        for(int i=0;i<nl.getLength();i++)
        {
            Element e = (Element)nl.item(i);
            String ssl,bnm,mnm;
            ssl=e.getAttribute("sl");
            bnm=e.getAttribute("bnm");
            mnm=e.getAttribute("nm");

            if(!controller.duplicateM(ssl))
            {
                controller.insertM(ssl,mnm,bnm);
            }
            else
            {
                controller.updateM(ssl,mnm,bnm);
            }
        }
        // When all processing is complete, dismiss the dialog
        prgDialog.dismiss();
    }

    /**
     * Fetches the URL with GET and returns the body as one string. readLine drops line breaks and
     * nothing puts them back, so a reply of three lines a, b and c comes back as abc. Any
     * IOException propagates to the caller after the stream is closed.
     */
    private String downloadContent(String myurl) throws IOException {
        InputStream is = null;
        StringBuffer output=new StringBuffer("");

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Read timeout of 100 seconds and connect timeout of 150 seconds, both given in
            // milliseconds.
            conn.setReadTimeout(100000);
            conn.setConnectTimeout(150000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            // The status is only logged. For an error status getInputStream throws, which ends in
            // the caller's failure message.
            int response = conn.getResponseCode();
            Log.d("TAG", "The response is: " + response);
            is = conn.getInputStream();

            // Convert the InputStream into a string
            BufferedReader buffer=new BufferedReader(new InputStreamReader(is));
            String s="";
            while(true)
            {
                s=buffer.readLine();
                if(s==null) break;
                output.append(s);
            }
            return output.toString();

            // Makes sure that the InputStream is closed after the app is
            // finished using it.
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Sends one stored report, chosen by its index in RdetailsArr, as a multipart POST and reports
     * the bytes written to progressBar.
     */
    private class UploadFileToServer extends AsyncTask<Integer, Integer, String> {
        @Override
        protected void onPreExecute() {
            // setting progress bar to zero
            progressBar.setProgress(0);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Making progress bar visible
            progressBar.setVisibility(View.VISIBLE);

            // updating progress bar value
            progressBar.setProgress(progress[0]);
        }

        @Override
        protected String doInBackground(Integer... params) {
            return uploadFile(params[0]);
        }

        @SuppressWarnings("deprecation")
        private String uploadFile(Integer x) {
            String responseString = null;

            // Selects the report for this task; x must be a valid index into the list loaded by
            // btn_rtw.
            RdetailsHash=RdetailsArr.get(x);

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("http://survey-server.example/survey/surveys_app.php");

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Turns bytes written so far into a whole percent of totalSize.
                                // The float division avoids integer truncation: 512 of 2048 bytes
                                // gives 25.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });

                // Path of the report's image file, read from the imgurl column.
                File sourceFile = new File(RdetailsHash.get("imgurl"));

                // Adding file data to http body
                entity.addPart("image", new FileBody(sourceFile));

                // Report fields sent along with the image
                entity.addPart("cnt", new StringBody(String.valueOf(x)));
                entity.addPart("sl", new StringBody(RdetailsHash.get("sl")));
                entity.addPart("bnm", new StringBody(RdetailsHash.get("bnm")));
                entity.addPart("pnm", new StringBody(RdetailsHash.get("pnm")));
                entity.addPart("mouza", new StringBody(RdetailsHash.get("mouza")));
                entity.addPart("hhld", new StringBody(RdetailsHash.get("hhld")));
                entity.addPart("fnm", new StringBody(RdetailsHash.get("fnm")));
                entity.addPart("sex", new StringBody(RdetailsHash.get("sex")));
                entity.addPart("cat", new StringBody(RdetailsHash.get("cat")));
                entity.addPart("res", new StringBody(RdetailsHash.get("res")));
                entity.addPart("aadh", new StringBody(RdetailsHash.get("aadh")));
                entity.addPart("nhr", new StringBody(RdetailsHash.get("nhr")));
                entity.addPart("sow", new StringBody(RdetailsHash.get("sow")));
                entity.addPart("sor", new StringBody(RdetailsHash.get("sor")));
                entity.addPart("nam", new StringBody(RdetailsHash.get("nam")));
                entity.addPart("fhh", new StringBody(RdetailsHash.get("fhh")));
                entity.addPart("hwd", new StringBody(RdetailsHash.get("hwd")));
                entity.addPart("hwn", new StringBody(RdetailsHash.get("hwn")));
                entity.addPart("lhd", new StringBody(RdetailsHash.get("lhd")));
                entity.addPart("hws", new StringBody(RdetailsHash.get("hws")));
                entity.addPart("des", new StringBody(RdetailsHash.get("des")));
                entity.addPart("mot", new StringBody(RdetailsHash.get("mot")));
                entity.addPart("mech", new StringBody(RdetailsHash.get("mech")));
                entity.addPart("kcc", new StringBody(RdetailsHash.get("kcc")));
                entity.addPart("hwam", new StringBody(RdetailsHash.get("hwam")));
                entity.addPart("hwna", new StringBody(RdetailsHash.get("hwna")));
                entity.addPart("amo", new StringBody(RdetailsHash.get("amo")));
                entity.addPart("pit", new StringBody(RdetailsHash.get("pit")));
                entity.addPart("ppt", new StringBody(RdetailsHash.get("ppt")));
                entity.addPart("oar", new StringBody(RdetailsHash.get("oar")));
                entity.addPart("olp", new StringBody(RdetailsHash.get("olp")));
                entity.addPart("oao", new StringBody(RdetailsHash.get("oao")));
                entity.addPart("aom", new StringBody(RdetailsHash.get("aom")));
                entity.addPart("oal", new StringBody(RdetailsHash.get("oal")));
                entity.addPart("latlng", new StringBody(RdetailsHash.get("latlng")));
                entity.addPart("edt", new StringBody(RdetailsHash.get("edt")));
                entity.addPart("eby", new StringBody(RdetailsHash.get("eby")));
                entity.addPart("edtm", new StringBody(RdetailsHash.get("edtm")));


                // Measured after every part has been added, so the divisor covers the whole body.
                // It must be set before execute, because the listener divides by it as soon as
                // writing starts.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only status 200 passes the server's body on. Any other status, and any caught
                // exception, becomes a message string that onPostExecute will not match as
                // success.
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }
            // Reached after a success and after a caught exception alike, releasing the client's
            // connections.
            httpclient.getConnectionManager().shutdown();

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG, "Response from server: " + result);
            // The reply is split on #: part 0 is the status text, part 1 is passed to updateR, and
            // part 2 is the number shown in the toast. For example, the success text followed by
            // #17#3 calls updateR("17","1") and shows Report 3 Submitted Successfully.
            String[] results = result.split("#");

            // Only this exact text counts as success; the report is then marked with flag 1 in the
            // local store.
            if(results[0].equals("Data Submitted Successfully. Thank You...")){
                controller.updateR(results[1],"1");
            }
            // Hidden after every reply, whether successful or not.
            progressBar.setVisibility(View.INVISIBLE);
            // Error responses carry no report number
            if(results.length>2){
                String msg="Report "+results[2]+" Submitted Successfully. Thank you....";
                Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }

    }

    /**
     * Shows a modal dialog that cannot be cancelled; its OK button only closes it.
     */
    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setTitle("Response from Servers")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Positions are given on a grid 480 wide and 800 high: three text rows, then two rows of two
     * buttons split at x 240, then a thin progress strip.
     */
    public void setPos()
    {
        setPosView(txtnm,40,440,160,190);
        setPosView(txtbnm,40,440,200,230);
        setPosView(txtpnm,40,440,240,270);
        setPosView(btndfw,40,240,300,500);
        setPosView(btnrent,240,440,300,500);
        setPosView(btnrvw,40,240,500,700);
        setPosView(btnrtw,240,440,500,700);
        setPosView(progressBar,40,440,710,720);
    }
    /**
     * Converts a box given in design units into pixel margins for the current display. Left and
     * top scale directly; right and bottom become distances from the far edges. On a 1080 by 1920
     * screen, lpos 40 and rpos 440 give 90 pixels on each side, and top 160 and bot 190 give 384
     * at the top and 1464 at the bottom. Multiplying before dividing limits integer rounding to
     * one step.
     */
    public void setPosView(View txt,int lpos,int rpos,int top,int bot)
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int awdth = displayMetrics.widthPixels;

        int flft = lpos*awdth/480;
        int frgt = (480-rpos)*awdth/480;

        int ftop = top*height/800;
        int fbot = (800-bot)*height/800;

        // The cast requires the view's parent layout to supply margin-capable layout params;
        // otherwise it throws ClassCastException.
        ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) txt.getLayoutParams();
        // Changes the view's existing params object in place; no new params object is set on the
        // view.
        params1.setMargins(flft,ftop,frgt,fbot);
    }

}
