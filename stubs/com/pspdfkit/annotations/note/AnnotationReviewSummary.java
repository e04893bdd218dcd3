/*
 * Stand-in for the PDF SDK: the review summary of an annotation (the authors' review states). The
 * stand-in keeps no review replies, so nothing here builds one; the code only passes it along.
 */
package com.pspdfkit.annotations.note;

public final class AnnotationReviewSummary {
}
