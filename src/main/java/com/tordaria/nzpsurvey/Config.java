/*
 * Holds the survey upload endpoint as a shared string constant.
 */
package com.tordaria.nzpsurvey;

public class Config {
    public static final String FILE_UPLOAD_URL = "http://vendor.example/survey/surveys_app.php";

}
