/*
 * Turns the signing certificate of an installed package into a printable SHA-256 fingerprint for
 * callers to compare.
 */
package app.trek.common.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Reads the signing certificate of an installed package.
 */
public final class SignatureUtils {

    /**
     * Only static helpers, so there are no instances.
     */
    private SignatureUtils() {
    }

    /**
     * The SHA-256 fingerprint of the package's first signing certificate, as upper-case hex pairs
     * joined by colons ("F5:30:…"), or null when the package is not installed or has no signature.
     */
    public static String getPackageSignature(Context ctx, String packageName) throws NoSuchAlgorithmException {
        PackageInfo info;
        try {
            info = ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            // Not installed gives null instead of an exception.
            return null;
        }
        Signature[] signatures = info.signatures;
        if (signatures == null || signatures.length == 0) {
            return null;
        }
        // Only the first certificate is hashed and any others are ignored;
        // NoSuchAlgorithmException goes to the caller.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
        StringBuilder result = new StringBuilder();
        for (byte b : digest) {
            // A colon goes before every pair except the first, so the 32 digest bytes give 95
            // characters.
            if (result.length() > 0) result.append(':');
            // Masking with 0xFF gives 0 to 255, so every byte prints as exactly two hex digits.
            result.append(String.format("%02X", b & 0xFF));
        }
        return result.toString();
    }
}
