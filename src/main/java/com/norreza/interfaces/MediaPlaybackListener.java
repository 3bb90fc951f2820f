/*
 * Declares three lifecycle hooks for an implementer: onCreate with a saved-state Bundle, onResume
 * and onPause.
 */
package com.norreza.interfaces;

import android.os.Bundle;

public interface MediaPlaybackListener {
    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();
}
