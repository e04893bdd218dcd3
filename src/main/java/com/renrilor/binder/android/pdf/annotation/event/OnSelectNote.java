/*
 * An event that selects the note with the given guid or, when select is false, deselects it.
 */
package com.renrilor.binder.android.pdf.annotation.event;

public class OnSelectNote {
  public final String annotationGuid;
  public final boolean select;

  public OnSelectNote(String annotationGuid, boolean select) {
    this.annotationGuid = annotationGuid;
    this.select = select;
  }
}
