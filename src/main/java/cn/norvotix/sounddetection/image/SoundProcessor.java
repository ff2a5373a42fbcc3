/*
 * Factory for launch reports, plus a lazily created shared instance and an MD5 helper; create and
 * md5 are static, so neither needs the instance.
 */
package cn.norvotix.sounddetection.image;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Entry point of the app's reporting: makes the launch report and the request signatures.
 */
public final class SoundProcessor {
    private static SoundProcessor instance;

    public static synchronized SoundProcessor getInstance() {
        // The method is synchronized on the class, so concurrent first calls still create only one
        // instance.
        if (instance == null)
            instance = new SoundProcessor();
        return instance;
    }

    public static DetectionHelper create(String mac, String model, String platform, String osVersion,
                                         String appVersion, int appCode) {
        return new DetectionHelper(mac, model, platform, osVersion, appVersion, appCode);
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes, 32 characters.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 keeps the digest positive, and %032x pads leading zeros, so a digest that
            // begins with zero bytes still gives 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
