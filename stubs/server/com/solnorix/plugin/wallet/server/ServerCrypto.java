package com.solnorix.plugin.wallet.server;

import com.solnorix.plugin.wallet.http.request.secure.CurrentPasswordRequest;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server side of CurrentPasswordRequest's text form ("E1:" + Base64(iv + AES-CBC)), with the
 * key the plug-in uses, on plain Java.
 */
final class ServerCrypto {

    private static final String MARK = CurrentPasswordRequest.MARK;
    private static final SecretKeySpec KEY =
            new SecretKeySpec(CurrentPasswordRequest.KEY.getBytes(StandardCharsets.UTF_8), "AES");

    private ServerCrypto() {
    }

    static boolean isEncrypted(String text) {
        return text != null && text.startsWith(MARK);
    }

    /**
     * Unmarked text comes back unchanged; marked text that does not decrypt gives null.
     */
    static String decrypt(String text) {
        if (!isEncrypted(text)) {
            return text;
        }
        try {
            byte[] in = Base64.getDecoder().decode(text.substring(MARK.length()));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String encrypt(String text) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return MARK + Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
