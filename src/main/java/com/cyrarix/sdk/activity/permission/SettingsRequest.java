/*
 * Serializable title, message and settings action that PermissionActivity shows in its settings
 * dialog.
 */
package com.cyrarix.sdk.activity.permission;

import java.io.Serializable;

public class SettingsRequest implements Serializable {

    final String title;
    final String message;
    final String settingsAction;

    public SettingsRequest(String title, String message, String settingsAction) {
        this.title = title;
        this.message =  message;
        this.settingsAction = settingsAction;
    }
}
