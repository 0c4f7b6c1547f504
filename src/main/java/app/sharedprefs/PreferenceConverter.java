/*
 * Turns raw SharedPreferences contents into typed, filtered models for the plugin. toFileList
 * reads each file's map, tags each value with toPreferenceValue, runs the whole map through the
 * PreferenceFilter and builds one SharedPrefsFile per file. filterValue pushes a single value
 * through the same filter.
 */
package app.sharedprefs;

import android.content.SharedPreferences;

import app.sharedprefs.SharedPrefsPlugin.PreferenceFilter;
import app.prefs.models.Preference;
import app.prefs.models.SharedPrefsFile;
import app.prefs.models.TypedValue;
import app.prefs.models.ValueType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final class PreferenceConverter {
  private final PreferenceFilter filter;

  PreferenceConverter(PreferenceFilter filter) {
    this.filter = filter;
  }

  /**
   * PreferenceReader and the change listeners call this too, so raw values get the same type tags
   * everywhere.
   */
  static TypedValue toPreferenceValue(Object value) {
    ValueType type = typeOf(value);

    return new TypedValue(value, type);
  }

  private Map<String, TypedValue> toValueMap(SharedPreferences preferences) {
    Map<String, TypedValue> result = new HashMap<>();

    for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
      result.put(entry.getKey(), toPreferenceValue(entry.getValue()));
    }

    return result;
  }

  /**
   * Any value that is not a String, Boolean, Long, Integer or Float, null included, is tagged
   * STRING_SET.
   */
  private static ValueType typeOf(Object val) {
    if (val instanceof String) {
      return ValueType.STRING;
    } else if (val instanceof Boolean) {
      return ValueType.BOOLEAN;
    } else if (val instanceof Long) {
      return ValueType.LONG;
    } else if (val instanceof Integer) {
      return ValueType.INTEGER;
    } else if (val instanceof Float) {
      return ValueType.FLOAT;
    } else {
      return ValueType.STRING_SET;
    }
  }

  /**
   * Wraps the value in a one-entry map so the file-level filter can judge it; returns null when
   * the filter drops the key.
   */
  TypedValue filterValue(String file, String key, TypedValue value) {
    Map<String, TypedValue> single = new HashMap<>();
    single.put(key, value);

    return applyFilter(file, single).get(key);
  }

  /**
   * A null result from the filter means keep everything, so the unfiltered map is returned.
   */
  private Map<String, TypedValue> applyFilter(String file, Map<String, TypedValue> values) {
    Map<String, TypedValue> filtered = filter.filter(file, values);
    return filtered != null ? filtered : values;
  }

  private List<Preference> toEntryList(Map<String, TypedValue> preferences) {
    List<Preference> result = new LinkedList<>();

    for (Map.Entry<String, TypedValue> entry : preferences.entrySet()) {
      result.add(new Preference(entry.getKey(), entry.getValue()));
    }

    return result;
  }

  List<SharedPrefsFile> toFileList(Map<String, SharedPreferences> from) {
    List<SharedPrefsFile> result = new LinkedList<>();

    for (Map.Entry<String, SharedPreferences> entry : from.entrySet()) {
      Map<String, TypedValue> valueMap = toValueMap(entry.getValue());
      valueMap = applyFilter(entry.getKey(), valueMap);

      List<Preference> entries = toEntryList(valueMap);
      SharedPrefsFile file = new SharedPrefsFile(entry.getKey(), entries);
      result.add(file);
    }

    return result;
  }
}
