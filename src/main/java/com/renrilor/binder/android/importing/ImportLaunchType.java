/*
 * Three launch kinds for an import; the enum holds no behavior.
 */
package com.renrilor.binder.android.importing;

public enum ImportLaunchType {
  Internal,
  External,
  LMS
}
