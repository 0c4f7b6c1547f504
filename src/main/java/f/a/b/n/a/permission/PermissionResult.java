package f.a.b.n.a.permission;

/**
 * Outcome of a granted request; only the request code is stored.
 */
public class PermissionResult {
    public final int requestCode;

    public PermissionResult(final String[] permissions, final int requestCode) {
        this.requestCode = requestCode;
    }
}
