/*
 * Carries the PendingIntent that lets the user resolve location settings; only this package can
 * construct it.
 */
package location.mock;

import android.app.PendingIntent;

public class ResolutionRequiredException extends Exception {
  public final PendingIntent pendingIntent;

  ResolutionRequiredException(PendingIntent pendingIntent) {
    this.pendingIntent = pendingIntent;
  }
}
