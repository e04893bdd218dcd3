/*
 * Stand-in for the PDF SDK: the direction in which pages follow one another.
 */
package com.pspdfkit.configuration.page;

public enum PageScrollDirection {
    HORIZONTAL,
    VERTICAL
}
