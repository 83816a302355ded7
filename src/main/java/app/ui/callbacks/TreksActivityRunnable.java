/*
 * Runnable that makes the treks screen show its sync-in-progress state each time it runs.
 */
package app.ui.callbacks;

import com.at.prironor.activity.TreksActivity;

public final class TreksActivityRunnable implements Runnable {
  public final TreksActivity activity;
  
  public TreksActivityRunnable(TreksActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    TreksActivity activity = this.activity;
    activity.showIgnRandoSyncRunning();
  }
}
