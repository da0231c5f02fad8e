// Stand-in for Flutter's MethodChannel: a named channel on the engine's binary messenger.
package io.flutter.plugin.common;

public class MethodChannel {

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the handler for the calls that the Flutter side makes on this channel. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setAppHandler(name, handler);
    }

    /** Sends a call to the Flutter side on this channel. */
    public void invokeMethod(String method, Object arguments) {
        messenger.sendToFlutter(name, new MethodCall(method, arguments));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The answer to one call. */
    public static final class Result {
        public Object answer;
        public boolean notImplemented;

        public void success(Object value) {
            answer = value;
        }

        public void notImplemented() {
            notImplemented = true;
        }
    }
}
