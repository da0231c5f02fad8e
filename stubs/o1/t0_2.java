// Stand-in for the player's Util: the three helpers that the manifest-expiry handler calls.
package o1;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;

import s.z2_2;

public final class t0_2 {

    private t0_2() {
    }

    /** A handler on the current thread's looper with this callback. */
    public static Handler x(Handler.Callback callback) {
        return new Handler(Looper.myLooper(), callback);
    }

    /** The bytes as UTF-8 text. */
    public static String C(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** An xs:dateTime as milliseconds since the epoch. */
    public static long H0(String value) throws z2_2 {
        try {
            return OffsetDateTime.parse(value).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            throw new z2_2("Invalid date/time format: " + value, e);
        }
    }
}
