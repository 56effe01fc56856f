package com.zenrivik.offlineauth.common;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class Utils {

    /**
     * Kodiert einen öffentlichen Schlüssel in einen Base64-String (X.509).
     *
     * @param publicKey Der zu kodierende öffentliche Schlüssel.
     * @return Der Base64-kodierte String.
     */
    public static String encodePublicKey(PublicKey publicKey) {
        return Base64.getEncoder().encodeToString(publicKey.getEncoded());
    }

    /**
     * Dekodiert einen öffentlichen RSA-Schlüssel aus einem Base64-kodierten String.
     *
     * @param encodedKey Der Base64-kodierte öffentliche Schlüssel.
     * @return Der dekodierte PublicKey oder null bei einem Fehler.
     */
    public static PublicKey decodePublicKey(String encodedKey) {
        try {
            byte[] decodedKey = Base64.getDecoder().decode(encodedKey);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
