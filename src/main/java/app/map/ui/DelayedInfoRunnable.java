package app.map.ui;

public final class DelayedInfoRunnable implements Runnable {
  public final BottomMarginAnimator infoFragment;

  public DelayedInfoRunnable(BottomMarginAnimator infoFragment) {
    this.infoFragment = infoFragment;
  }

  /**
   * Only starts the animation; any delay comes from whoever schedules this.
   */
  @Override
  public final void run() {
    BottomMarginAnimator infoFragment = this.infoFragment;
    infoFragment.startAnimation();
  }
}
