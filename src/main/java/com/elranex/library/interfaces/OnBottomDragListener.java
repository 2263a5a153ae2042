package com.elranex.library.interfaces;

/**
 * Receives a horizontal drag across the bottom of a screen.
 */
public interface OnBottomDragListener {

    /**
     * @param rightToLeft true when the finger moved from right to left
     */
    void onDragBottom(boolean rightToLeft);
}
