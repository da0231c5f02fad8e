// Stand-in for the default methods of the player's TrackOutput: part 0 is a sample's main data.
package x;

import java.io.IOException;

import n1.i_2;
import o1.c0_2;

public final class d0_2 {

    private d0_2() {
    }

    public static int a(e0_2 out, i_2 input, int length, boolean allowEnd) throws IOException {
        return out.e(input, length, allowEnd, 0);
    }

    public static void b(e0_2 out, c0_2 data, int length) {
        out.c(data, length, 0);
    }
}
