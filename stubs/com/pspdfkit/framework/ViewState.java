/*
 * Stand-in for the PDF SDK: the state a presenter saves for its view across a restore.
 */
package com.pspdfkit.framework;

public interface ViewState {
}
