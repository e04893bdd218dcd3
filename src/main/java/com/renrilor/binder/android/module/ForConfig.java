package com.renrilor.binder.android.module;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * The {@link ForConfig} qualifier is used to differentiate an Application's
 * configuration strings and files.
 */
@Qualifier @Documented @Retention(RetentionPolicy.RUNTIME)
public @interface ForConfig {

    /**
     * The value becomes part of the binding key, so each name selects a different binding.
     */
    String value() default "";
}
