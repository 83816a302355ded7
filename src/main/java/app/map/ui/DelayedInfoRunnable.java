/*
 * Starts the held animator when run, so that starting an animation can be posted or delayed like
 * any other task.
 */
package app.map.ui;

public final class DelayedInfoRunnable implements Runnable {
  public final android.animation.Animator infoFragment;

  public DelayedInfoRunnable(android.animation.Animator infoFragment) {
    this.infoFragment = infoFragment;
  }

  @Override
  public final void run() {
    android.animation.Animator infoFragment = this.infoFragment;
    infoFragment.start();
  }
}
