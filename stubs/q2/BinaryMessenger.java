// Stand-in for the Flutter engine's binary messenger: it carries method calls between the channels
// that the app registers and the Flutter side, whose part the start example and the tests play.
package q2;

import java.util.HashMap;
import java.util.Map;

public final class BinaryMessenger {

    private final Map<String, k_2.MethodCallHandler> appHandlers = new HashMap<>();
    private final Map<String, k_2.MethodCallHandler> flutterHandlers = new HashMap<>();

    void setAppHandler(String channel, k_2.MethodCallHandler handler) {
        appHandlers.put(channel, handler);
    }

    void sendToFlutter(String channel, k_2.MethodCall call) {
        k_2.MethodCallHandler handler = flutterHandlers.get(channel);
        if (handler != null) {
            handler.onMethodCall(call, new k_2.Result());
        }
    }

    /** The Flutter side's part: what gets the calls that the app sends on this channel. */
    public void setFlutterHandler(String channel, k_2.MethodCallHandler handler) {
        flutterHandlers.put(channel, handler);
    }

    /** The Flutter side's part: calls the handler that the app set for this channel, and returns its answer. */
    public k_2.Result invoke(String channel, String method, Object arguments) {
        k_2.Result result = new k_2.Result();
        appHandlers.get(channel).onMethodCall(new k_2.MethodCall(method, arguments), result);
        return result;
    }
}
