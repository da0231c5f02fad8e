// Stand-in for the audio_service plugin's AudioServiceActivity, the Flutter activity that hosts the
// Flutter engine. Neither the plugin nor the engine can be had here; this keeps only what MainActivity calls.
package com.ryanheise.audioservice;

import android.app.Activity;

import q2.BinaryMessenger;

public class AudioServiceActivity extends Activity {

    private final Engine engine = new Engine();

    /** The Flutter engine of this activity. */
    public Engine J() {
        return engine;
    }

    /** Stand-in for the Flutter engine; its Dart executor, j(), is the engine itself here. */
    public static final class Engine {
        private final BinaryMessenger messenger = new BinaryMessenger();

        public Engine j() {
            return this;
        }

        /** The binary messenger that all channels of this activity share. */
        public BinaryMessenger l() {
            return messenger;
        }
    }
}
