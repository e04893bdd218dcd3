/*
 * Stand-in for the PDF SDK: playback options of a media (screen or rich media) annotation, as bit
 * flags in this order; NO_FLAGS is the value when none is set.
 */
package com.pspdfkit.annotations.actions;

public enum MediaOptions {
    NO_FLAGS,
    AUTO_PLAY,
    CONTROLS_ENABLED,
    LOOP
}
