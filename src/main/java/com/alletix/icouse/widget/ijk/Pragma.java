package com.alletix.icouse.widget.ijk;

public class Pragma {
    /**
     * A static final constant, so classes reading it need recompiling after a change.
     */
    public static final boolean ENABLE_VERBOSE = true; // Debug detail level
}
