/*
 * Static helpers that turn text into the marked cipher form and back. encryptParams and
 * buildCheckPasswordParams both just call encrypt; decrypt reverses it, and decryptResponse first
 * requires the marker. Every encrypt call draws a new random IV, so the same text encrypts
 * differently each time, and decrypt reads the IV back from the first 16 bytes. A failure in
 * either direction yields null rather than an exception.
 */
package com.solnorix.plugin.wallet.http.request.secure;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of sensitive request values and of encrypted responses. The text form is
 * {@code "E1:" + Base64(iv + AES/CBC/PKCS5Padding(utf-8 text))} with the key {@link #KEY}, which the
 * wallet server shares. decrypt returns text without the marker unchanged, so plain input can be
 * passed through it.
 */
public final class CurrentPasswordRequest {

    public static final String MARK = "E1:";
    public static final String KEY = "sx7Qw2LpZr4Nc9Vb";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private CurrentPasswordRequest() {
    }

    /**
     * The value of "param": the "k=v&k=v" text, encrypted.
     */
    public static String encryptParams(String query) {
        return encrypt(query);
    }

    public static String buildCheckPasswordParams(String password) {
        return encrypt(password);
    }

    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            // AES works in 16-byte blocks, so the IV is 16 bytes; it is put in front of the
            // ciphertext so that decrypt can recover it.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv));
            // PKCS5 padding always adds at least one byte up to a full block: 5 bytes of text give
            // 16 bytes of ciphertext and 16 bytes give 32, so the Base64 payload covers 16 bytes
            // of IV plus that length.
            byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            // NO_WRAP keeps the Base64 on one line, so no newline ends up inside a request value.
            return MARK + Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any cipher or provider failure returns null, the same result as null input, so
            // callers cannot tell the two apart.
            return null;
        }
    }

    /**
     * Text without the marker is returned unchanged; marked text that does not decrypt gives null.
     */
    public static String decrypt(String text) {
        if (text == null || !text.startsWith(MARK)) {
            return text;
        }
        try {
            // Input that decodes to fewer than 16 bytes makes the IV spec throw, and the catch
            // turns that into null.
            byte[] in = Base64.decode(text.substring(MARK.length()), Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(in, 0, 16));
            // Decrypts from byte 16 to the end, skipping the IV; a wrong key or damaged text
            // usually fails the padding check and returns null.
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The plain body of an encrypted response, or null when it is not one.
     */
    public static String decryptResponse(String body) {
        // Unlike decrypt, unmarked text gives null here; marked text that fails to decrypt also
        // gives null, so null does not prove the body was plain.
        if (body == null || !body.startsWith(MARK)) {
            return null;
        }
        return decrypt(body);
    }
}
