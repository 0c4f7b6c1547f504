/*
 * Abstraction for asking whether the running app was installed through an accepted store
 * installer.
 */
package app.install;

public interface InstallSourceCheck {
    boolean isFromStore();
}
