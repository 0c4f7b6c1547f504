/*
 * Writes one typed value into a named private preference file. It picks the editor call from the
 * value's type tag and coerces the raw data to the Java type that call needs.
 */
package app.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.models.TypedValue;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

final class PreferenceWriter {
  private final Context context;

  PreferenceWriter(Context context) {
    this.context = context;
  }

  /**
   * Numbers may arrive boxed as Double, Integer or Long; each is narrowed to float, so a Long of
   * 123456789 becomes 1.23456792E8.
   */
  private float toFloat(Object value) {
    if (value instanceof Double) {
      return ((Double) value).floatValue();
    } else if (value instanceof Integer) {
      return ((Integer) value).floatValue();
    } else if (value instanceof Long) {
      return ((Long) value).floatValue();
    } else {
      return (float) value;
    }
  }

  /**
   * Doubles and Floats are truncated toward zero, for example 3.9 becomes 3.
   */
  private long toLong(Object value) {
    if (value instanceof Long) {
      return (long) value;
    } else if (value instanceof Integer) {
      return (long) (int) value;
    } else if (value instanceof Double) {
      return ((Double) value).longValue();
    } else {
      return ((Float) value).longValue();
    }
  }

  @SuppressWarnings("unchecked")
  private Set<String> toStringSet(Object value) {
    return new HashSet<>((Collection<? extends String>) value);
  }

  void writeValue(String preferenceFile, String key, TypedValue value) throws TypeMismatchException {
    SharedPreferences preferences = context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();

    switch (value.type) {
      case STRING:
        editor.putString(key, (String) value.data);
        break;
      case LONG:
        editor.putLong(key, toLong(value.data));
        break;
      case INTEGER:
        editor.putInt(key, (int) value.data);
        break;
      case FLOAT:
        editor.putFloat(key, toFloat(value.data));
        break;
      case STRING_SET:
        editor.putStringSet(key, toStringSet(value.data));
        break;
      case BOOLEAN:
        editor.putBoolean(key, (boolean) value.data);
        break;
      default:
        throw new TypeMismatchException();
    }

    // apply() updates memory at once and writes to disk in the background, so the caller can
    // respond before the write lands.
    editor.apply();
  }
}
