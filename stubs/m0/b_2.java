// Stand-in for the player's EventMessageDecoder: decodes one emsg sample.
package m0;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import k0.e_2;

public class b_2 {

    /**
     * Decodes scheme id and value (null-terminated UTF-8), an 8-byte duration and an 8-byte id, then
     * the message data to the end; null when the sample doesn't hold that.
     */
    public k0.a_2 a(e_2 buffer) {
        ByteBuffer data = buffer.data;
        String schemeIdUri = readNullTerminated(data);
        String value = schemeIdUri == null ? null : readNullTerminated(data);
        if (value == null || data.remaining() < 16) {
            return null;
        }
        data.position(data.position() + 16);
        byte[] messageData = new byte[data.remaining()];
        data.get(messageData);
        return new k0.a_2(new a_2(schemeIdUri, value, messageData));
    }

    private static String readNullTerminated(ByteBuffer data) {
        int start = data.position();
        for (int end = start; end < data.limit(); end++) {
            if (data.get(end) == 0) {
                data.position(end + 1);
                return new String(data.array(), start, end - start, StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
