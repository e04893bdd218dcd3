package com.renrilor.binder.android.module;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * The {@link ForApplication} qualifier is used to differentiate an Application's
 * context from an Activity's context.
 */
@Qualifier @Documented @Retention(RetentionPolicy.RUNTIME)
public @interface ForApplication {
}
