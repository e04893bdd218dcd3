/*
 * An event to start a new note on the given page, holding the position array exactly as it was
 * passed in.
 */
package com.renrilor.binder.android.pdf.annotation.event;

public class OnStartNewNote {
  public final int page;
  public final double[] position;


  public OnStartNewNote(int page, double[] position) {
    this.page = page;
    this.position = position;
  }
}
