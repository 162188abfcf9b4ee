/*
 * Converts strings to and from Base64 text under AES in ECB mode with PKCS5 padding, keyed by the
 * bytes of the static aesKey. encryptAes encodes the input as UTF-8, encrypts it, then
 * Base64-encodes the cipher bytes. decryptAes runs those steps in reverse, so a value round-trips
 * only while both sides use the same aesKey.
 */
package app.identity;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AdParamUtil {

    //AES 加密key

    public static String aesKey = "AES_KEY_16_BYTES";

    public static void main(String[] args) {
    }
    public static String decryptAes(String pwd) throws Exception {
        // Null or empty input yields null rather than an exception, in both directions.
        if (TextUtils.isEmpty(pwd)){
            return null;
        }
        byte[] baseDecode = new byte[0];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            baseDecode = Base64.getDecoder().decode(pwd);
        }
        Log.i("AdParamUtil", baseDecode + "aesDecrypt: " + (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) +
                "android.os.Build.VERSION.SDK_INT" + android.os.Build.VERSION.SDK_INT + "android.os.Build.VERSION_CODES.O" + android.os.Build.VERSION_CODES.O);
        final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        final SecretKeySpec key = new SecretKeySpec(aesKey.getBytes(), "AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // 解密，得到加密前的字节数组
        byte[] bytes = cipher.doFinal(baseDecode);
        return new String(bytes);
    }

    public static String encryptAes(String pwd) throws Exception {
        if (TextUtils.isEmpty(pwd)){
            return null;
        }
        final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        final SecretKeySpec key = new SecretKeySpec(aesKey.getBytes(), "AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] bytes = cipher.doFinal(pwd.getBytes("utf-8"));
        return new String(Base64.getEncoder().encode(bytes));
    }
}
