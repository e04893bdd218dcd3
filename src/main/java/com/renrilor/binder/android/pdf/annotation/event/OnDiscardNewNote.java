/*
 * An event carrying the guid of a new note that was discarded.
 */
package com.renrilor.binder.android.pdf.annotation.event;

public class OnDiscardNewNote {
  public final String guid;

  public OnDiscardNewNote(String guid) {
    this.guid = guid;
  }
}
