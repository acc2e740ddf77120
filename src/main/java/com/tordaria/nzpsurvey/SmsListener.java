package com.tordaria.nzpsurvey;

/**
 * Callback interface that hands a message text string to its implementer.
 */
public interface SmsListener {
    void messageReceived(String messageText);
}
