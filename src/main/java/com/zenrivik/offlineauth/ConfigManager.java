/*
 * Loads the server-side settings from serverconfig/OfflineAuth.json under a given directory into
 * one shared static Config, and can write that Config back to the same path. Only keys that match
 * a Config field name are applied, and missing keys keep the field's initializer value. The file
 * is rewritten when a field is missing, an unknown key is present, the content is empty or
 * unreadable, or no file exists. initialize must run first, because getConfig throws until config
 * has been assigned.
 */
package com.zenrivik.offlineauth;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;

public class ConfigManager {
    private static final String CONFIG_DIR = "serverconfig";
    private static final String CONFIG_FILE_NAME = "OfflineAuth.json";
    /**
     * Pretty printing makes saved files multi-line, so they can be edited by hand.
     */
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Each field name is also its JSON key, both when initialize matches keys by reflection and
     * when Gson saves the object. Renaming a field makes any stored value under the old key be
     * ignored, and the file is rewritten.
     */
    public static class Config {
        private int maxRegistrationsPerIPPerWeek = 2;
        private int deactivationDay = 180;
        private int deleteDay = 365;
        private boolean enableIPBlocking = true;
        /**
         * The JSON key is "Timeout" with a capital T, because keys equal field names. This field
         * has a getter but no setter.
         */
        private int Timeout = 20;


        // Getter and Setter
        public int getMaxRegistrationsPerIPPerWeek() {
            return maxRegistrationsPerIPPerWeek;
        }

        public void setMaxRegistrationsPerIPPerWeek(int maxRegistrationsPerIPPerWeek) {
            this.maxRegistrationsPerIPPerWeek = maxRegistrationsPerIPPerWeek;
        }

        public int getDeactivationDay() {
            return deactivationDay;
        }

        public void setDeactivationDay(int deactivationDay) {
            this.deactivationDay = deactivationDay;
        }

        public int getDeleteDay() {
            return deleteDay;
        }

        public int getTimeout() {
            return Timeout;
        }

        public void setDeleteDay(int deleteDay) {
            this.deleteDay = deleteDay;
        }

        public boolean isEnableIPBlocking() {
            return enableIPBlocking;
        }

        public void setEnableIPBlocking(boolean enableIPBlocking) {
            this.enableIPBlocking = enableIPBlocking;
        }
    }

    /**
     * Stays null until initialize assigns it, and stays null if the directory cannot be created.
     */
    private static Config config;

    /**
     * Initialisiert das ConfigManager, indem die Konfiguration aus der JSON-Datei geladen wird.
     * Erstellt die Standardkonfiguration, falls keine vorhanden ist.
     *
     * @param serverDir Das Server-Verzeichnis, in dem die Konfigurationsdatei gespeichert wird.
     */
    public static void initialize(File serverDir) {
        File configDir = new File(serverDir, CONFIG_DIR);
        if (!configDir.exists()) {
            boolean dirCreated = configDir.mkdirs();
            if (!dirCreated) {
                System.err.println("Fehler beim Erstellen des Konfigurationsverzeichnisses: " + configDir.getAbsolutePath());
                // Returning here leaves config unassigned, so a later getConfig call throws.
                return;
            }
        }

        File configFile = new File(configDir, CONFIG_FILE_NAME);
        Config defaultConfig = new Config();
        // When this is set, the whole file is rewritten from config. That adds missing fields with
        // their defaults and drops unknown keys.
        boolean saveNeeded = false;

        if (configFile.exists()) {
            try (FileReader reader = new FileReader(configFile)) {
                JsonObject jsonObject = gson.fromJson(reader, JsonObject.class);
                if (jsonObject != null) {
                    // A fresh Config keeps defaults for absent keys. For example, a file holding
                    // only {"deleteDay": 400} yields deleteDay 400 and defaults elsewhere, and it
                    // sets saveNeeded because the other fields are missing.
                    config = new Config();
                    // Setze nur die Felder, die in der Datei vorhanden sind
                    Field[] fields = Config.class.getDeclaredFields();
                    for (Field field : fields) {
                        String fieldName = field.getName();
                        if (jsonObject.has(fieldName)) {
                            field.setAccessible(true);
                            // Gson converts the element to the field's declared type. A string
                            // like "abc" for an int throws JsonParseException. A JSON null on a
                            // primitive field makes field.set throw IllegalArgumentException. Both
                            // cases are handled by the catch below.
                            Object value = gson.fromJson(jsonObject.get(fieldName), field.getType());
                            field.set(config, value);
                        } else {
                            saveNeeded = true;
                        }
                    }

                    // Übersprungene Einträge aus der Datei entfernen
                    for (String key : jsonObject.keySet()) {
                        boolean fieldExists = false;
                        for (Field field : fields) {
                            if (field.getName().equals(key)) {
                                fieldExists = true;
                                break;
                            }
                        }
                        if (!fieldExists) {
                            saveNeeded = true;
                            break;
                        }
                    }
                } else {
                    // Gson returns null here for an empty file.
                    System.err.println("Konfigurationsdatei ist leer oder ungültig. Erstelle neue Konfiguration mit Standardwerten.");
                    config = defaultConfig;
                    saveNeeded = true;
                }
            } catch (IOException | IllegalAccessException | JsonParseException | IllegalArgumentException e) {
                System.err.println("Fehler beim Lesen der Konfigurationsdatei: " + e.getMessage());
                e.printStackTrace();
                config = defaultConfig;
                saveNeeded = true;
            }
        } else {
            // Erstelle Standardkonfiguration und speichere sie
            config = defaultConfig;
            saveNeeded = true;
            System.out.println("Konfigurationsdatei erstellt mit Standardwerten.");
        }

        if (saveNeeded) {
            saveConfig(configFile);
        }
    }

    /**
     * Speichert die aktuelle Konfiguration in die JSON-Datei.
     *
     * @param configFile Die Konfigurationsdatei.
     */
    private static void saveConfig(File configFile) {
        // FileWriter truncates the file before writing. If writing fails, the error is only logged
        // and the in-memory config is unchanged.
        try (FileWriter writer = new FileWriter(configFile)) {
            gson.toJson(config, writer);
            System.out.println("Konfiguration erfolgreich gespeichert: " + configFile.getAbsolutePath());
        } catch (IOException e) {
            System.err.println("Fehler beim Schreiben der Konfigurationsdatei: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Gibt die aktuelle Konfiguration zurück.
     *
     * @return Das Config-Objekt.
     */
    public static Config getConfig() {
        if (config == null) {
            throw new IllegalStateException("ConfigManager ist nicht initialisiert. Rufen Sie initialize() zuerst auf.");
        }
        return config;
    }

    /**
     * Aktualisiert die Konfigurationsdatei, indem die geänderte Konfiguration gespeichert wird.
     *
     * @param serverDir Das Server-Verzeichnis, in dem die Konfigurationsdatei gespeichert wird.
     */
    public static void updateConfig(File serverDir) {
        // Rebuilds the same path as initialize but does not create the directory.
        File configDir = new File(serverDir, CONFIG_DIR);
        File configFile = new File(configDir, CONFIG_FILE_NAME);
        saveConfig(configFile);
    }
}
