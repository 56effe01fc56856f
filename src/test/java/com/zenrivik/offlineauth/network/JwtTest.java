/*
 * Signs a token with one RSA key pair and checks Jwt.verify in four cases: against the signer's
 * key, against null (which falls back on the pubKey carried in the payload), against a second key
 * pair, and after the payload is altered. One received Jwt is reused throughout, and each verify
 * resets valid and reloads the claims from the token, so earlier results do not carry over.
 */
package com.zenrivik.offlineauth.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class JwtTest {

    // Die Regeln des Handshakes: Signatur des Signierers, Erstkontakt, fremder Schlüssel, veränderte Nutzlast.
    @Test
    void tokenVerifiesOnlyAgainstItsSignerAndUnchanged() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair signer = generator.generateKeyPair();
        KeyPair other = generator.generateKeyPair();

        Jwt sent = new Jwt();
        sent.addClaim("SessionUUID", "abc");
        sent.sign(signer);

        Jwt received = new Jwt();
        received.setToken(sent.getToken());
        received.verify(signer.getPublic());
        assertTrue(received.valid);
        assertEquals("abc", received.getClaims().get("SessionUUID"));
        assertEquals(sent.getNonce(), received.getNonce());

        // With null, the key comes from the pubKey claim the signer put into the payload, so the
        // token passes against its own embedded key.
        received.verify(null);
        assertTrue(received.valid);
        assertEquals(signer.getPublic(), received.getPubKey());

        received.verify(other.getPublic());
        assertFalse(received.valid);

        String[] parts = sent.getToken().split("\\.");
        // Replacing abc with xyz in the decoded JSON and encoding it again keeps the header and
        // signature. verify(null) then fails against the unchanged pubKey claim because the signed
        // bytes differ.
        String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8).replace("abc", "xyz");
        received.setToken(parts[0] + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + "." + parts[2]);
        received.verify(null);
        assertFalse(received.valid);
    }
}
