package com.tordaria.nzpsurvey;

public class SmsListener {
    public void messageReceived(String messageText){
    }
}
