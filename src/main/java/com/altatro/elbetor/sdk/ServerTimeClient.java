/*
 * Reads the current time from the Date header of an HTTPS GET response and returns it as epoch
 * milliseconds. ElbeTor passes this client to TimerService as its time source.
 */
package com.altatro.elbetor.sdk;

import java.io.IOException;
import java.net.HttpURLConnection;

class ServerTimeClient
{
    public long getServerTime() throws IOException
    {
        final HttpURLConnection connection = NetworkProvider.openConnection("https://www.google.com", "GET");
        int responseCode = connection.getResponseCode();
        PayLog.logInfo("ElbeTor-Time-Sync", "Sending 'GET' request to URL : https://www.google.com");
        PayLog.logInfo("ElbeTor-Time-Sync", "Response Code : " + responseCode);

        // The outer catch also catches the parse failure's IOException, so every failure here
        // surfaces as "No Date header in response". The finally block disconnects in every case.
        try {
            String headerField = connection.getHeaderField("Date");
            try {
                return DateParser.parse(headerField).getTime();
            } catch (Exception e) {
                throw( new IOException("Invalid Date header format in response: \"" + headerField + "\""));
            }
        } catch  (Exception e ) {
            throw( new IOException("No Date header in response") );
        } finally {
            connection.disconnect();
        }
    }
} // ServerTimeClient
