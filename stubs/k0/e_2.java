// Stand-in for the player's decoder input buffer: one sample's data and its time.
package k0;

import java.nio.ByteBuffer;

public class e_2 {

    public ByteBuffer data;
    /** The sample's time in microseconds. */
    public long i;

    /** Clears the buffer. */
    public void f() {
        if (data != null) {
            data.clear();
        }
        i = 0;
    }

    /** Makes the data written so far ready to read. */
    public void r() {
        data.flip();
    }
}
