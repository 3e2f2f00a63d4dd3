/*
 * Wraps JCE symmetric encryption and MessageDigest hashing behind static helpers that take the
 * algorithm name as a string. encrypt and decrypt build the key directly from the UTF-8 bytes of
 * the password, so the password length must fit a key size that the named algorithm accepts. The
 * two getMD overloads turn a digest into an uppercase hex string, and one of them feeds a salt in
 * before the input. Every method logs any checked crypto or encoding exception at SEVERE and
 * returns null instead of throwing, so callers must check for null.
 */
package net.torlevo.tech.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class HdCipher {

    /**
     * The same enc string names both the key algorithm and the Cipher transformation, so a bare
     * name like "AES" leaves the mode and padding to the provider's default for that name; content
     * is encoded as UTF-8 before encryption.
     */
    public static byte[] encrypt(String content, String password, String enc) {
        try {
            byte[] keyBytes = password.getBytes("utf-8");
            // For AES the key bytes must be 16, 24 or 32 long; any other length fails in init with
            // InvalidKeyException, which is logged and yields null.
            Key key = new SecretKeySpec(keyBytes, enc);
            Cipher ci = Cipher.getInstance(enc);
            ci.init(Cipher.ENCRYPT_MODE, key);
            return ci.doFinal(content.getBytes("utf-8"));
        } catch (IllegalBlockSizeException | BadPaddingException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException ex) {
            Logger.getLogger(HdCipher.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Reverses encrypt only with the same password and the same enc string, and a wrong key
     * typically surfaces as BadPaddingException and a null return; the caller decodes the returned
     * bytes, for example as UTF-8, to get the original text back.
     */
    public static byte[] decrypt(byte[] ctext, String password, String enc) {
        try {
            byte[] keyBytes = password.getBytes("utf-8");
            Key key = new SecretKeySpec(keyBytes, enc);
            Cipher ci = Cipher.getInstance(enc);
            ci.init(Cipher.DECRYPT_MODE, key);
            return ci.doFinal(ctext);
        } catch (IllegalBlockSizeException ex) {
            Logger.getLogger(HdCipher.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvalidKeyException ex) {
            Logger.getLogger(HdCipher.class.getName()).log(Level.SEVERE, null, ex);
        } catch (BadPaddingException ex) {
            Logger.getLogger(HdCipher.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(HdCipher.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchPaddingException ex) {
            Logger.getLogger(HdCipher.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(HdCipher.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * 获取摘要值（大写十六进制）
     *
     * @param origin 需要摘要的字符串
     */
    public static String getMD(String origin, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] b = digest.digest(origin.getBytes("utf-8"));
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < b.length; i++) {
                // Masking with 0xFF maps the signed byte into 0..255, so a byte of -1 becomes "ff"
                // rather than "ffffffff".
                String intString = Integer.toHexString(b[i] & 0xFF);
                // Pads single hex digits so that each byte always takes two characters: byte 0x0A
                // gives "a", which is padded to "0a" and becomes "0A" after upper-casing.
                if (intString.length() == 1) {
                    intString = "0" + intString;
                }
                sb.append(intString);
            }
            return sb.toString().toUpperCase();
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(HdCipher.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(HdCipher.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    public static String getMD(String origin, String salt, String algorithm) {

        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            // The salt goes into the digest before the input, so the result is the hash of salt
            // followed by origin; an empty salt gives the same value as the two-argument getMD.
            digest.update(salt.getBytes("utf-8"));
            byte[] b = digest.digest(origin.getBytes("utf-8"));
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < b.length; i++) {
                String intString = Integer.toHexString(b[i] & 0xFF);
                if (intString.length() == 1) {
                    intString = "0" + intString;
                }
                sb.append(intString);
            }
            return sb.toString().toUpperCase();
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(HdCipher.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(HdCipher.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
}
