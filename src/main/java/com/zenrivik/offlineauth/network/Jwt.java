package com.zenrivik.offlineauth.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivik.offlineauth.common.Utils;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Signiertes Token (header.payload.signature, Base64url-JSON, SHA256withRSA).
 * Die Nutzlast enthält die Claims, den öffentlichen Schlüssel des Signierers und eine Nonce.
 */
public class Jwt {
    private static final Gson gson = new Gson();
    private static final Base64.Encoder ENCODER = Base64.getUrlEncoder().withoutPadding();
    private static final String HEADER = ENCODER.encodeToString("{\"alg\":\"RS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));

    private final Map<String, String> claims = new HashMap<>();
    private String token;
    public boolean valid = false;

    public void addClaim(String key, String value) {
        claims.put(key, value);
    }

    public Map<String, String> getClaims() {
        return claims;
    }

    public void setUsername(String username) {
        claims.put("username", username);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        this.valid = false;
    }

    /**
     * Gibt den öffentlichen Schlüssel im Token zurück.
     */
    public PublicKey getPubKey() {
        return Utils.decodePublicKey(claims.get("pubKey"));
    }

    public String getNonce() {
        return claims.get("nonce");
    }

    /**
     * Signiert das Token: setzt den öffentlichen Schlüssel des Signierers und eine neue Nonce.
     *
     * @param keyPair Das Schlüsselpaar des Signierers.
     */
    public void sign(KeyPair keyPair) {
        try {
            claims.put("pubKey", Utils.encodePublicKey(keyPair.getPublic()));
            claims.put("nonce", UUID.randomUUID().toString());
            String content = HEADER + "." + ENCODER.encodeToString(gson.toJson(claims).getBytes(StandardCharsets.UTF_8));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keyPair.getPrivate());
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            token = content + "." + ENCODER.encodeToString(signature.sign());
            valid = true;
        } catch (Exception e) {
            e.printStackTrace();
            valid = false;
        }
    }

    /**
     * Liest das Token und prüft seine Signatur gegen den gegebenen Schlüssel,
     * oder, wenn er null ist (Erstkontakt), gegen den Schlüssel im Token.
     *
     * @param publicKey Der erwartete öffentliche Schlüssel oder null.
     */
    public void verify(PublicKey publicKey) {
        valid = false;
        try {
            String[] parts = token.split("\\.");
            Map<String, String> payload = gson.fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>(){}.getType());
            claims.clear();
            claims.putAll(payload);
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(publicKey != null ? publicKey : getPubKey());
            signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
            valid = parts.length == 3 && signature.verify(Base64.getUrlDecoder().decode(parts[2]));
        } catch (Exception e) {
            valid = false;
        }
    }
}
