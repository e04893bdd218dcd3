package com.renrilor.binder.android.module;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * The {@link ForActivity} qualifier is used to differentiate an Activity's
 * context from the application context.
 */
@Qualifier @Documented @Retention(RetentionPolicy.RUNTIME)
public @interface ForActivity {
}
