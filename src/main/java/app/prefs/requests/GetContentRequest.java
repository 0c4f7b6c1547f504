/*
 * Request "shared-prefs.get-content" names one preference file and is answered directly with a
 * SharedPrefsFile holding that file's entries.
 */
package app.prefs.requests;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.RequestType;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.prefs.models.SharedPrefsFile;

@RequestType("shared-prefs.get-content")
public final class GetContentRequest implements AnsRequest<SharedPrefsFile> {
    @JsonProperty("fileName")
    public String fileName;
}
