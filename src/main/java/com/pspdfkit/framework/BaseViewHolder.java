package com.pspdfkit.framework;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base view holder for annotation list items of model type {@code T}.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    /**
     * Subclasses supply the item view; this holder keeps no model state itself.
     */
    public BaseViewHolder(final View itemView) {
        super(itemView);
    }
}
