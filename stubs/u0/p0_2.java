// Stand-in for the player's SampleQueue: holds a track's appended bytes and the samples made of them
// until they are read.
package u0;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import k0.e_2;
import n1.b_2;
import n1.i_2;
import o1.c0_2;
import s.s1_2;
import s.t1_2;
import x.e0_2;

public class p0_2 {

    private ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final List<Sample> samples = new ArrayList<>();
    private int readCount;

    private p0_2() {
    }

    public static p0_2 l(b_2 allocator) {
        return new p0_2();
    }

    /** Appends length bytes of data. */
    public void d(c0_2 data, int length) {
        byte[] bytes = new byte[length];
        data.readBytes(bytes, 0, length);
        pending.write(bytes, 0, length);
    }

    /** Appends up to length bytes of input; returns how many, or -1 at its end when allowEnd. */
    public int f(i_2 input, int length, boolean allowEnd) throws IOException {
        byte[] bytes = new byte[length];
        int read = input.read(bytes, 0, length);
        if (read == -1) {
            if (allowEnd) {
                return -1;
            }
            throw new EOFException();
        }
        pending.write(bytes, 0, read);
        return read;
    }

    /** Makes the size bytes that end offset bytes before the end of what was appended one sample. */
    public void a(long timeUs, int flags, int size, int offset, e0_2.a_2 cryptoData) {
        byte[] appended = pending.toByteArray();
        int end = appended.length - offset;
        samples.add(new Sample(timeUs, Arrays.copyOfRange(appended, end - size, end)));
        pending = new ByteArrayOutputStream();
        pending.write(appended, end, offset);
    }

    /** Takes the track's format; nothing read from this queue depends on it. */
    public void b(s1_2 format) {
    }

    /** Whether a sample is waiting to be read. */
    public boolean K(boolean loadingFinished) {
        return readCount < samples.size();
    }

    /** Reads the next sample into the buffer: -4, or -3 when none waits. */
    public int S(t1_2 formatHolder, e_2 buffer, int flags, boolean formatRequired) {
        if (!K(false)) {
            return -3;
        }
        Sample sample = samples.get(readCount++);
        buffer.data = ByteBuffer.allocate(sample.data.length).put(sample.data);
        buffer.i = sample.timeUs;
        return -4;
    }

    /** Drops the samples that were read. */
    public void s() {
        samples.subList(0, readCount).clear();
        readCount = 0;
    }

    /** Releases all it holds. */
    public void T() {
        samples.clear();
        readCount = 0;
        pending = new ByteArrayOutputStream();
    }

    private static final class Sample {
        final long timeUs;
        final byte[] data;

        Sample(long timeUs, byte[] data) {
            this.timeUs = timeUs;
            this.data = data;
        }
    }
}
