/*
 * Keeps two process-wide static flags with plain getters and setters. It also gives stateless
 * helpers: an MD5 hex digest and regex checks for phone numbers and e-mail addresses.
 */
package com.selrito.androidtv.utility;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * App-wide flags of the old family and small checks.
 */
public class CommonUtility {
    private static final Pattern PHONE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL_ADDRESS = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /* Set to 1 by the splash; MainActivity reads it on resume */
    private static int sAppStartFlag = 0;
    private static boolean sExitApp = false;

    public static int getAppStartFlag() {
        return sAppStartFlag;
    }

    public static void setAppStartFlag(int flag) {
        sAppStartFlag = flag;
    }

    public static boolean isExitApp() {
        return sExitApp;
    }

    public static void setExitApp(boolean exitApp) {
        sExitApp = exitApp;
    }

    /** Lower-case hex MD5 of the UTF-8 bytes, 32 characters. */
    public static String generateMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as a positive number and %032x pads the leading zeros, so
            // a digest that starts with a zero byte still gives 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean isPhoneNumberValid(String number) {
        // A null number gives false rather than an exception.
        return number != null && PHONE_NUMBER.matcher(number).matches();
    }

    public static boolean isEmailAddressValid(String address) {
        return address != null && EMAIL_ADDRESS.matcher(address).matches();
    }
}
