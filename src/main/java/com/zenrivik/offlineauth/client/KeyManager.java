package com.zenrivik.offlineauth.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;

/**
 * Keeps one RSA key pair per username in memory and in a single JSON file, KEY_FILE_NAME under
 * mc.f_91069_. Every save rewrites the whole file from the in-memory map.
 */
public class KeyManager {
    private static final String KEY_FILE_NAME = "offlineauth_keys.json";
    private static final ConcurrentHashMap<String, KeyPair> keyPairs = new ConcurrentHashMap<>();
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    // Klasse zur Speicherung der Base64-kodierten Schlüssel
    private static class KeyData {
        String publicKey;
        String privateKey;

        KeyData(String publicKey, String privateKey) {
            this.publicKey = publicKey;
            this.privateKey = privateKey;
        }
    }

    /**
     * Lädt oder erzeugt das Schlüsselpaar für den angegebenen Benutzer.
     *
     * @param username Der Benutzername.
     */
    public static void loadOrGenerateKeys(String username) {
        // The lock keeps loading and generating from interleaving. The getters read the map
        // without it.
        synchronized (keyPairs) {
            try {
                Minecraft mc = Minecraft.m_91087_();
                File keyFile = new File(mc.f_91069_, KEY_FILE_NAME);

                // File entries are merged into the map, replacing in-memory pairs that have the
                // same username.
                if (keyFile.exists()) {
                    try (FileInputStream fis = new FileInputStream(keyFile)) {
                        byte[] keyBytes = fis.readAllBytes();
                        String json = new String(keyBytes, StandardCharsets.UTF_8);
                        Map<String, KeyData> loadedKeyPairs = gson.fromJson(json, new TypeToken<Map<String, KeyData>>(){}.getType());

                        if (loadedKeyPairs != null) {
                            for (Map.Entry<String, KeyData> entry : loadedKeyPairs.entrySet()) {
                                String user = entry.getKey();
                                KeyData keyData = entry.getValue();

                                PublicKey publicKey = decodePublicKey(keyData.publicKey);
                                PrivateKey privateKey = decodePrivateKey(keyData.privateKey);

                                // A pair with either half undecodable is only logged and skipped.
                                // It is absent from the map, so the next save drops it from the
                                // file.
                                if (publicKey != null && privateKey != null) {
                                    keyPairs.put(user, new KeyPair(publicKey, privateKey));
                                } else {
                                    System.err.println("Fehler beim Dekodieren der Schlüssel für Benutzer: " + user);
                                }
                            }
                        } else {
                            System.err.println("Keine Schlüssel in der Datei gefunden.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        generateAndSaveKeys(keyFile, username);
                    }
                }

                // Also reached when the file does not exist yet.
                if (!keyPairs.containsKey(username)) {
                    // Erstelle die Datei und generiere/tracke das neue Schlüsselpaar
                    if (!keyFile.exists()) {
                        keyFile.createNewFile();
                    }
                    generateAndSaveKeys(keyFile, username);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Erzeugt ein neues Schlüsselpaar für den Benutzer und speichert es in der Datei.
     *
     * @param keyFile  Die Datei, in der die Schlüssel gespeichert werden.
     * @param username Der Benutzername.
     */
    private static void generateAndSaveKeys(File keyFile, String username) {
        try {
            // 2048-bit generation runs on the calling thread, under the keyPairs lock when called
            // from loadOrGenerateKeys.
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
            keyGen.initialize(2048);
            KeyPair keyPair = keyGen.generateKeyPair();
            // Put before serializing so the new pair is written. If the write fails, the pair
            // stays in memory, so later calls reuse it while the file lacks it.
            keyPairs.put(username, keyPair);

            byte[] serializedKeys = serializeKeyPairs(keyPairs);
            try (FileOutputStream fos = new FileOutputStream(keyFile)) {
                fos.write(serializedKeys);
            }

            System.out.println("Neues Schlüsselpaar für Benutzer '" + username + "' generiert und gespeichert.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serialisiert die Schlüsselpaare in ein Byte-Array im JSON-Format.
     *
     * @param keyPairs Die zu serialisierenden Schlüsselpaare.
     * @return Ein Byte-Array, das die serialisierten Schlüsselpaare enthält.
     * @throws Exception Falls ein Fehler beim Serialisieren auftritt.
     */
    private static byte[] serializeKeyPairs(Map<String, KeyPair> keyPairs) throws Exception {
        // HashMap order, so the order of users in the file can change between saves.
        Map<String, KeyData> dataMap = new HashMap<>();

        for (Map.Entry<String, KeyPair> entry : keyPairs.entrySet()) {
            String user = entry.getKey();
            KeyPair pair = entry.getValue();

            String publicKeyStr = encodeKey(pair.getPublic());
            String privateKeyStr = encodeKey(pair.getPrivate());

            dataMap.put(user, new KeyData(publicKeyStr, privateKeyStr));
        }

        String json = gson.toJson(dataMap);
        return json.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Dekodiert einen öffentlichen Schlüssel aus einem Base64-kodierten String.
     *
     * @param encodedKey Der Base64-kodierte öffentliche Schlüssel.
     * @return Der dekodierte PublicKey oder null bei einem Fehler.
     */
    private static PublicKey decodePublicKey(String encodedKey) {
        try {
            // Invalid Base64 or a null string throws. It is caught and reported as null, which the
            // caller treats as unusable.
            byte[] decodedKey = Base64.getDecoder().decode(encodedKey);
            X509EncodedKeySpec spec = new X509EncodedKeySpec(decodedKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(spec);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Dekodiert einen privaten Schlüssel aus einem Base64-kodierten String.
     *
     * @param encodedKey Der Base64-kodierte private Schlüssel.
     * @return Der dekodierte PrivateKey oder null bei einem Fehler.
     */
    private static PrivateKey decodePrivateKey(String encodedKey) {
        try {
            byte[] decodedKey = Base64.getDecoder().decode(encodedKey);
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(decodedKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePrivate(spec);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Kodiert einen Schlüssel in einen Base64-String.
     *
     * @param key Der zu kodierende Schlüssel.
     * @return Der Base64-kodierte String.
     */
    private static String encodeKey(Key key) {
        // RSA keys encode as X.509 (public) and PKCS#8 (private), matching the specs used by the
        // decode methods.
        return Base64.getEncoder().encodeToString(key.getEncoded());
    }

    /**
     * Gibt den geheimen Schlüssel für den angegebenen Benutzer zurück.
     *
     * @param username Der Benutzername.
     * @return Der geheime Schlüssel (PrivateKey) oder null, falls nicht vorhanden.
     */
    public static PrivateKey getPrivateKey(String username) {
        // Fast path without the lock. On a miss the file is reread and a pair is generated if
        // still absent. Null remains only if that failed.
        KeyPair keyPair = keyPairs.get(username);
        if (keyPair == null) {
            // Schlüssel neu laden oder generieren, falls nicht vorhanden
            loadOrGenerateKeys(username);
            keyPair = keyPairs.get(username);
        }
        return keyPair != null ? keyPair.getPrivate() : null;
    }

    /**
     * Gibt den öffentlichen Schlüssel für den angegebenen Benutzer zurück.
     *
     * @param username Der Benutzername.
     * @return Der öffentliche Schlüssel (PublicKey) oder null, falls nicht vorhanden.
     */
    public static PublicKey getPublicKey(String username) {
        KeyPair keyPair = keyPairs.get(username);
        if (keyPair == null) {
            // Schlüssel neu laden oder generieren, falls nicht vorhanden
            loadOrGenerateKeys(username);
            keyPair = keyPairs.get(username);
        }
        return keyPair != null ? keyPair.getPublic() : null;
    }

    /**
     * Gibt das Schlüsselpaar für den angegebenen Benutzer zurück.
     *
     * @param username Der Benutzername.
     * @return Das Schlüsselpaar (KeyPair) oder null, falls nicht vorhanden.
     */
    public static KeyPair getKeyPair(String username) {
        KeyPair keyPair = keyPairs.get(username);
        if (keyPair == null) {
            // Schlüssel neu laden oder generieren, falls nicht vorhanden
            loadOrGenerateKeys(username);
            keyPair = keyPairs.get(username);
        }
        return keyPair;
    }
}
