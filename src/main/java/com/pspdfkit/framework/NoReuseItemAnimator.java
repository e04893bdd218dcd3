/*
 * Item animator that always lets RecyclerView rebind a changed item into its existing view holder,
 * so change animations run on that one view instead of cross-fading between two.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

import java.util.List;

public final class NoReuseItemAnimator extends DefaultItemAnimator {

    @Override
    public final boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder) {
        return true;
    }

    @Override
    public final boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
        return true;
    }
}
