/*
 * Stand-in for the PDF SDK: the review states of the PDF format (/State of a reply note).
 */
package com.pspdfkit.annotations.note;

public enum AuthorState {
    NONE,
    MARKED,
    UNMARKED,
    ACCEPTED,
    REJECTED,
    CANCELLED,
    COMPLETED
}
