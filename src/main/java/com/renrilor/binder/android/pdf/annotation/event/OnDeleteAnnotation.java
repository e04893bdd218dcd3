/*
 * An event naming a deleted annotation by its guid alone.
 */
package com.renrilor.binder.android.pdf.annotation.event;

public class OnDeleteAnnotation {

  public final String annotationGuid;

  public OnDeleteAnnotation(String annotationGuid) {
    this.annotationGuid = annotationGuid;
  }
}
