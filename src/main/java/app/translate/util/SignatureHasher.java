package app.translate.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The SHA-1 of an app's signing certificate, as Google API key restrictions expect it.
 */
public abstract class SignatureHasher {

    /**
     * Upper-case hex without separators, or null when the package or its signature is missing.
     */
    public static String getSignature(PackageManager packageManager, String packageName) {
        try {
            // Null info, no signatures and an unknown package all return null rather than
            // throwing.
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info == null || info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            // Only the first certificate is hashed, even when the package has several.
            Signature signature = info.signatures[0];
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(signature.toByteArray())) {
                // Two upper-case digits per byte, negative bytes included: -1 gives "FF". A SHA-1
                // of 20 bytes gives 40 characters.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
