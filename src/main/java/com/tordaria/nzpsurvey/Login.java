/*
 * Login screen. On start it asks for READ_SMS permission and places the form using margins scaled
 * from a 480 by 800 grid. On sign-in it sends the username and the password field's text to the
 * verify endpoint with GET. The reply is a #-separated string: when its first part is Registered,
 * the nine parts after it are passed to CheckOTP and this screen finishes. Any other reply,
 * including a download failure message, shows a wrong-password toast.
 */
package com.tordaria.nzpsurvey;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Login extends AppCompatActivity{

    ImageButton btn_signin;
    private View mProgressView;
    private View mLoginFormView;
    TextInputLayout txtunm,txtpass;
    private EditText mPasswordView, mEmailView;
    /**
     * Request code used for the READ_SMS request and matched again in onRequestPermissionsResult.
     */
    private int STORAGE_PERMISSION_CODE = 23;
    DBController controller = new DBController(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide the action bar and the status bar.
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_login);
        // The permission request is asynchronous, so the rest of the setup continues whatever the
        // user answers.
        if (isReadSMSAllowed()){
            //If permission is already having then showing the toast
            Toast.makeText(Login.this,"You already have the permission",Toast.LENGTH_LONG).show();
        }else {
            //If the app has not the permission then asking for the permission
            requestSMSPermission();
        }
        txtunm=(TextInputLayout)findViewById(R.id.tunm);
        txtpass=(TextInputLayout) findViewById(R.id.tpass);
        btn_signin=(ImageButton)findViewById(R.id.email_sign_in_button);
        setPos();
    }

    public void setPos()
    {
        // The username and password fields share the column from x 115 to 440; the sign-in button
        // below them spans nearly the full width.
        setPosView(txtunm,115,440,485,545);
        setPosView(txtpass,115,440,555,610);
        setPosView(btn_signin,34,450,650,700);
    }

    /**
     * Scales a design box the same way as Dashboard's setPosView. Left and top grow with the
     * screen; right and bottom become distances from the far edges of the 480 by 800 grid. On a
     * 720-wide screen, lpos 115 gives 115*720/480, which is 172 pixels after integer truncation.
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

        ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) txt.getLayoutParams();
        params1.setMargins(flft,ftop,frgt,fbot);
    }
    //We are calling this method to check the permission status
    private boolean isReadSMSAllowed() {
        //Getting the permission status
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);

        //If permission is granted returning true
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;

        //If permission is not granted returning false
        return false;
    }

    //Requesting permission
    private void requestSMSPermission(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_SMS)){
            //If the user has denied the permission previously your code will come to this block
        }
        //And finally ask for the permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS}, STORAGE_PERMISSION_CODE);
    }

    /**
     * Reads both fields and builds the verify URL; the password field's text travels in the mob
     * parameter.
     */
    public void btn_login(View v)
    {
        EditText txt= (EditText)findViewById(R.id.username);
        EditText txtpass= (EditText)findViewById(R.id.password);
        String mno=txt.getText().toString();
        String mob=txtpass.getText().toString();

        // Encoding keeps spaces and characters such as & or # from breaking the query string. If
        // encoding fails, the unencoded text is sent.
        try {
            mno = URLEncoder.encode(mno,"UTF-8");
            mob = URLEncoder.encode(mob,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String link="http://survey-server.example/survey/verify.php?"+"username="+mno+"&mob="+mob;
        System.out.println(link);
        new DownloadTask().execute(link);
    }

    /**
     * Splits the reply on #. After Registered it expects nine more parts in this order: uname,
     * name, mob, ulvl, bsl, gsl, bnm, gnm, otp. A reply with fewer parts throws
     * ArrayIndexOutOfBoundsException at the first missing index.
     */
    public void addItem(String lval)
    {
        String lvala[]=lval.split("#");
        if(lvala[0].equals("Registered"))
        {
            Intent otpIntent = new Intent(getApplicationContext(), CheckOTP.class);
            otpIntent.putExtra("uname", lvala[1]);
            otpIntent.putExtra("name", lvala[2]);
            otpIntent.putExtra("mob", lvala[3]);
            otpIntent.putExtra("ulvl", lvala[4]);
            otpIntent.putExtra("bsl", lvala[5]);
            otpIntent.putExtra("gsl", lvala[6]);
            otpIntent.putExtra("bnm", lvala[7]);
            otpIntent.putExtra("gnm", lvala[8]);
            otpIntent.putExtra("otp", lvala[9]);

            startActivity(otpIntent);
            // Closes the login screen so that Back from the OTP screen does not return here.
            finish();
        }
        else
        {
            Toast.makeText(getApplicationContext(),"Wrong Password. Try Again.....",Toast.LENGTH_LONG).show();
        }
    }

    private class DownloadTask extends AsyncTask<String,Void,String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... urls) {
            // Sent to addItem when the request fails. It does not equal Registered, so the user
            // sees the wrong-password toast.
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
            addItem(result);
        }
    }

    /**
     * Performs a GET and returns the body with its line breaks removed. An IOException from
     * connecting or reading reaches doInBackground, which returns its failure message instead.
     */
    private String downloadContent(String myurl) throws IOException {
        // Declared outside the try so that it can be closed in the finally block.
        InputStream is = null;
        StringBuffer output=new StringBuffer("");

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(100000 /* milliseconds */);
            conn.setConnectTimeout(150000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            conn.connect();
            // Only logged. For an error status getInputStream throws, which leads to the failure
            // message.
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
     * Handles the READ_SMS request made in requestSMSPermission. Only the first result is read,
     * since only one permission was requested.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_CODE) {
            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Displaying a toast
                Toast.makeText(this, "Permission granted now you can read the SMS", Toast.LENGTH_LONG).show();
            } else {
                //Displaying another toast if permission is not granted
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

}
