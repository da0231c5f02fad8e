// Stand-in for the player's TrackOutput: where an extractor puts a track's format and samples.
package x;

import java.io.IOException;

import n1.i_2;
import o1.c0_2;
import s.s1_2;

public interface e0_2 {

    /** Makes the size bytes that end offset bytes before the end of the appended data one sample. */
    void a(long timeUs, int flags, int size, int offset, a_2 cryptoData);

    void b(s1_2 format);

    void c(c0_2 data, int length, int part);

    void d(c0_2 data, int length);

    int e(i_2 input, int length, boolean allowEnd, int part) throws IOException;

    int f(i_2 input, int length, boolean allowEnd) throws IOException;

    /** A sample's encryption data. */
    final class a_2 {
    }
}
