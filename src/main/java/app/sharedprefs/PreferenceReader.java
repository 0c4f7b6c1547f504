/*
 * Reads one key from a named private preference file and tags it by runtime type, throwing
 * PreferenceNotFoundException when the key is absent.
 */
package app.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.models.TypedValue;

import java.util.Map;

final class PreferenceReader {
  protected final Context context;

  PreferenceReader(Context context) {
    this.context = context;
  }

  TypedValue readValue(String preferenceFile, String key) throws PreferenceNotFoundException {
    SharedPreferences target = context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);
    Map<String, ?> preferences = target.getAll();

    Object value = preferences.get(key);
    // getAll has no entry for an absent key, so null signals a missing preference.
    if (value == null) {
      throw new PreferenceNotFoundException(key);
    }

    return PreferenceConverter.toPreferenceValue(value);
  }
}
