package com.telrebex.photoeditor.Layview;

/** Which side of a RatioRelativeLayout keeps the size its parent gives. */
public enum AlignMode {
    /**
     * The parent's width is kept and the height follows the ratio.
     */
    DATUM_WIDTH,
    DATUM_HEIGHT
}
