/*
 * Binds three views of the onboarding intro layout to the target activity's click handlers: the
 * later button, the show button and the intro modal overlay each call their matching method. Each
 * view is fetched with findRequiredView, so a layout missing one of these ids makes injection fail
 * rather than leaving a handler silently unbound.
 */
package com.renrilor.binder.android.app;

import android.view.View;

import butterknife.ButterKnife;

import com.renrilor.binder.android.R;

public class OnBoardingIntroActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renrilor.binder.android.app.OnBoardingIntroActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.later_button, "method 'onLaterClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onLaterClick();
        }
      });
    view = finder.findRequiredView(source, R.id.show_button, "method 'onShowClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onShowClick();
        }
      });
    view = finder.findRequiredView(source, R.id.onboarding_intro_modal, "method 'onOverlayClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onOverlayClick();
        }
      });
  }

  /**
   * Empty because no view references are stored on the target, so there is nothing to clear.
   */
  public static void reset(com.renrilor.binder.android.app.OnBoardingIntroActivity target) {
  }
}
