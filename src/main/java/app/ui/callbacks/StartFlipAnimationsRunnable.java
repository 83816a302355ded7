/*
 * Starts the activity's flip-in animator set and then its flip-out animator set, one right after
 * the other.
 */
package app.ui.callbacks;

import android.animation.AnimatorSet;

import com.at.prironor.activity.SignInUpActivity;

import kotlin.jvm.internal.Intrinsics;

public final class StartFlipAnimationsRunnable implements Runnable
{
	public final SignInUpActivity activity;

	public StartFlipAnimationsRunnable(SignInUpActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		AnimatorSet flipInAnimator = activity.flipInAnimator;
		// Both animators must be initialized before this runs. A null one throws the
		// uninitialized-property exception; if only the flip-out set is missing, the flip-in set
		// has already started.
		if (flipInAnimator == null) {
			Intrinsics.throwUninitializedPropertyAccessException("flipInAnimator");
			throw null;
		}
		flipInAnimator.start();
		AnimatorSet flipOutAnimator = activity.flipOutAnimator;
		if (flipOutAnimator == null) {
			Intrinsics.throwUninitializedPropertyAccessException("flipOutAnimator");
			throw null;
		}
		flipOutAnimator.start();
	}
}
