package com.branetix.extramessage.bili.util;

import android.util.Base64;

import com.branetix.exnative.ExtraMessageNativeManager;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encoding of the app's own saved JSON (diary and dictionary files), keyed with the native
 * DES password; the result is Base64 text.
 */
public class DESUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** The encoded text, or null when encoding fails. */
    public static String encrypto(String plain) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.getInstance().error(e);
            return null;
        }
    }

    /** The decoded text, or null when the input is missing or not in this format. */
    public static String decrypto(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encoded, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            Logger.getInstance().error(e);
            return null;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        byte[] pw = ExtraMessageNativeManager.INSTANCE.getDesPW().getBytes(UTF8);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(pw)));
        return cipher;
    }
}
