// Stand-in for Flutter's MethodChannel, in the renamed form the app was built against: a named
// channel on the engine's binary messenger.
package q2;

import java.util.Map;

public class k_2 {

    private final BinaryMessenger messenger;
    private final String name;

    public k_2(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the handler for the calls that the Flutter side makes on this channel. */
    public void e(MethodCallHandler handler) {
        messenger.setAppHandler(name, handler);
    }

    /** Sends a call to the Flutter side on this channel. */
    public void c(String method, Object arguments) {
        messenger.sendToFlutter(name, new MethodCall(method, arguments));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public static final class MethodCall {
        /** The method name. */
        public final String a;
        public final Object arguments;

        public MethodCall(String method, Object arguments) {
            this.a = method;
            this.arguments = arguments;
        }

        /** The argument under this key of a map of arguments, or null. */
        public Object a(String key) {
            return arguments == null ? null : ((Map<?, ?>) arguments).get(key);
        }
    }

    /** The answer to one call. */
    public static final class Result {
        public Object answer;
        public boolean notImplemented;

        public void b(Object value) {
            answer = value;
        }

        public void c() {
            notImplemented = true;
        }
    }
}
