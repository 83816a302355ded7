/*
 * Adapts a Runnable to a click listener, so any click runs the action. A null action turns clicks
 * into no-ops.
 */
package app.map.ui;

import android.view.View;

public final class RunnableClickListener2 implements View.OnClickListener {

  public final Runnable action;

  public RunnableClickListener2(Runnable action) {
    this.action = action;
  }

  @Override
  public final void onClick(final View v) {
    Runnable action = this.action;
    if (null != action) {
      action.run();
    }
  }
}
