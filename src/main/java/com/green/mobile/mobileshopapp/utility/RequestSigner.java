package com.green.mobile.mobileshopapp.utility;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Signs warranty requests: the "hash" parameter is the SHA-256 hex digest of the key the app
 * shares with the API and the current UTC date (yyyy-MM-dd). The API computes the same and
 * refuses a request whose hash differs.
 */
public class RequestSigner {

    private static final String SHARED_KEY = "mobileshop-warranty";

    public static String createSignature() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((SHARED_KEY + dateFormat.format(new Date())).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
