package f.a.b.n.a.permission;

/**
 * Receives the outcome of a permission request: the result when granted, the request code when
 * denied.
 */
public interface PermissionListener {

    void onGranted(PermissionResult permissionResult);

    void onDenied(int requestCode);
}
