/*
 * Immutable, Serializable description of one permission request: the permissions to ask for, a
 * request code, optional rationale text, and whether to show that rationale after a denial.
 * withShowRationale makes a copy that differs only in that flag.
 */
package com.cyrarix.sdk.activity.permission;

import java.io.Serializable;

public final class PermissionRequest implements Serializable {

    final boolean showRationale;
    final String rationale;
    final String[] permissions;
    final int requestCode;
    
    /**
     * showRationale is true exactly when rationale is non-null, so passing null never shows the
     * dialog.
     */
    public PermissionRequest(String rationale, int requestCode, String... permissions) {
        this(rationale != null, rationale, requestCode, permissions);
    }
    
    private PermissionRequest(boolean showRationale, String rationale, int requestCode, String[] permissions) {
        this.showRationale = showRationale;
        this.rationale = rationale;
        this.requestCode = requestCode;
        this.permissions = permissions;
    }
    
    public PermissionRequest withShowRationale(boolean showRationale) {
        return new PermissionRequest(showRationale, rationale, requestCode, permissions);
    }
    
}
