package com.altatro.elbetor.sdk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the HTTP Date header form (RFC 1123, e.g. "Tue, 15 Nov 1994 08:12:31 GMT").
 */
class DateParser {

    static Date parse(String value) throws ParseException {
        return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(value);
    }
}
