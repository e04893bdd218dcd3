/*
 * Base for intent services that, once created, take the application's Dagger object graph and
 * inject their own fields, keeping the graph in mObjectGraph for subclasses.
 */
package com.renrilor.binder.android.service;

import android.app.IntentService;

import com.renrilor.binder.android.BinderApplication;

import dagger.ObjectGraph;

public abstract class BaseIntentService extends IntentService {
    protected ObjectGraph mObjectGraph;

    public BaseIntentService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mObjectGraph = BinderApplication.get(this).getObjectGraph();
        mObjectGraph.inject(this);
    }
}
