package com.belbelix.sdk.mediation;

import android.util.Printer;

/**
 * Prints its internal state, for debugging.
 */
public interface Dumpable {

    /**
     * The prefix goes before each printed line; nested dumps add to it.
     */
    void dump(Printer printer, String prefix);
}
