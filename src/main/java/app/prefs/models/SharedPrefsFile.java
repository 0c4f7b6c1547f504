/*
 * One preference file as sent in messages: its name and its entries, each a Preference with key
 * and typed value.
 */
package app.prefs.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public final class SharedPrefsFile {
    @JsonProperty("fileName")
    public final String fileName;
    @JsonProperty("preferences")
    public final List<Preference> preferences;

    public SharedPrefsFile(String fileName, List<Preference> preferences) {
        this.fileName = fileName;
        this.preferences = preferences;
    }
}
