// Stand-in for the Flutter engine's binary messenger: it carries method calls between the channels
// that the app registers and the Flutter side, whose part the start example and the tests play.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public final class BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> appHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> flutterHandlers = new HashMap<>();

    void setAppHandler(String channel, MethodChannel.MethodCallHandler handler) {
        appHandlers.put(channel, handler);
    }

    void sendToFlutter(String channel, MethodCall call) {
        MethodChannel.MethodCallHandler handler = flutterHandlers.get(channel);
        if (handler != null) {
            handler.onMethodCall(call, new MethodChannel.Result());
        }
    }

    /** The Flutter side's part: what gets the calls that the app sends on this channel. */
    public void setFlutterHandler(String channel, MethodChannel.MethodCallHandler handler) {
        flutterHandlers.put(channel, handler);
    }

    /** The Flutter side's part: calls the handler that the app set for this channel, and returns its answer. */
    public MethodChannel.Result invoke(String channel, String method, Object arguments) {
        MethodChannel.Result result = new MethodChannel.Result();
        appHandlers.get(channel).onMethodCall(new MethodCall(method, arguments), result);
        return result;
    }
}
