// Stand-in for the audio_service plugin's AudioServiceActivity, the Flutter activity that hosts the
// Flutter engine. Neither the plugin nor the engine can be had here; this keeps only what MainActivity calls.
package com.ryanheise.audioservice;

import android.app.Activity;

import io.flutter.plugin.common.BinaryMessenger;

public class AudioServiceActivity extends Activity {

    private final FlutterEngine engine = new FlutterEngine();

    /** The Flutter engine of this activity. */
    public FlutterEngine getFlutterEngine() {
        return engine;
    }

    /** Stand-in for the Flutter engine; its Dart executor is the engine itself here. */
    public static final class FlutterEngine {
        private final BinaryMessenger messenger = new BinaryMessenger();

        public FlutterEngine getDartExecutor() {
            return this;
        }

        /** The binary messenger that all channels of this activity share. */
        public BinaryMessenger getBinaryMessenger() {
            return messenger;
        }
    }
}
