/*
 * Stand-in for the PDF SDK: a presenter that a view attaches to (with a restored state, if any)
 * and detaches from, and that saves the view's state.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface Presenter<V, S extends ViewState> {
    void attach(@NonNull V view, @Nullable S viewState);

    void detach();

    @Nullable
    ViewState saveViewState();
}
