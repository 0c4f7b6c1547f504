/*
 * Checked error reported when a requested preference key cannot be returned.
 */
package app.sharedprefs;

@SuppressWarnings("WeakerAccess")
final class PreferenceNotFoundException extends Exception {
  PreferenceNotFoundException(String key) {
    super("Preference does not contain " + key + " key");
  }

}
