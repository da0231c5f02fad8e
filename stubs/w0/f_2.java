// Stand-in for the player's loaded media chunk: its start and end times.
package w0;

public class f_2 {

    /** Start time in microseconds. */
    public final long g;
    /** End time in microseconds. */
    public final long h;

    public f_2(long startTimeUs, long endTimeUs) {
        this.g = startTimeUs;
        this.h = endTimeUs;
    }
}
