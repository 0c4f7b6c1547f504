/*
 * Defines the "content-updated" monitor event, whose one Jackson-mapped "files" field carries
 * preference files with their names and entries.
 */
package app.prefs.events;

import com.cyrarix.sdk.core.message.MonitorEvent;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.prefs.models.SharedPrefsFile;

import java.util.List;

@MonitorEvent("content-updated")
public final class ContentUpdatedEvent {
    @JsonProperty("files")
    public final List<SharedPrefsFile> files;

    public ContentUpdatedEvent(List<SharedPrefsFile> files) {
        this.files = files;
    }
}
