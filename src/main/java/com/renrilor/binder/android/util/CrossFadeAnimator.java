package com.renrilor.binder.android.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Used for cross fading between an explicitly declared loading view and its
 * corresponding content view. This should be used in place of
 * "showing/hiding the loading indicator" to provide a smooth transition between
 * a loading screen and its content.
 *
 * This class is designed to be instantiated a single time in a fragment/activity
 * and then defining the two views that need to be cross faded (the content view 
 * and the loading view).
 */
public class CrossFadeAnimator {

    private View mContentView;
    private View mLoadingView;
    
    /**
     * A duration of 0 makes fades finish at once.
     */
    private int mAnimationDuration;

    public CrossFadeAnimator() {
        mAnimationDuration = 0;
    }
    
    public CrossFadeAnimator(int animationDuration) {
        mAnimationDuration = animationDuration;
    }

    public void setContentView(View contentView) {
        mContentView = contentView;
    }

    public void setLoadingView(View loadingView) {
        mLoadingView = loadingView;
    }
    
    public View getContentView() {
        return mContentView;
    }
    
    public View getLoadingView() {
        return mLoadingView;
    }
    
    /**
     * Set the animation duration in milliseconds
     */
    public void setAnimationDuration(int milliseconds) {
        // Negative values are ignored and the previous duration is kept.
        if(milliseconds >= 0) {
            mAnimationDuration = milliseconds;
        }
    }

    /**
     * Show "loading" and hide "content"
     */
    public void hideContent() {
        // Does nothing until both views are set.
        if(mContentView != null && mLoadingView != null) {
            mContentView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If the "content" is displayed, fade between "content" to "loading", otherwise
     * fade into "content".
     */
    public void crossfade() {
        if (mContentView != null && mLoadingView != null) {
            // Only GONE counts as hidden. An INVISIBLE content view is treated as shown, so the
            // fade goes to loading.
            boolean contentHidden = (mContentView.getVisibility() == View.GONE);
            crossfade(contentHidden);
        }
    }

    /**
     * Fade in the "content" view if 'contentHidden' is true. Otherwise, fade
     * in the "loading" view.
     * 
     * @param contentHidden
     *            Indicates whether or not the "content" is currently hidden
     */
    public void crossfade(boolean contentHidden) {
        if (mContentView != null && mLoadingView != null) {
            if (contentHidden) {
                crossfade(mLoadingView, mContentView, mAnimationDuration);
            } 
            else {
                crossfade(mContentView, mLoadingView, mAnimationDuration);
            }
        }
    }

    private static void crossfade(final View from, final View to, int duration) {
        // The view starts at alpha 0 before becoming visible, so it does not flash at full
        // opacity.
        to.setAlpha(0f);
        to.setVisibility(View.VISIBLE);

        // Clearing the listener removes one left by an earlier fade where this view was 'from'.
        // Otherwise that listener would hide this view when its fade-in ends.
        to.animate()
          .alpha(1f)
          .setDuration(duration)
          .setListener(null);

        from.animate()
            .alpha(0f)
            .setDuration(duration)
            .setListener(new AnimatorListenerAdapter() {
                  @Override
                  public void onAnimationEnd(Animator animation) {
                      // The view is hidden only after the fade-out ends, so it stays visible while
                      // it animates.
                      from.setVisibility(View.GONE);
                      /*
                       * restore alpha after animating so it will be visible
                       * if made visible again.
                       */
                      from.setAlpha(1f);
                  }             
        });
    }
}
