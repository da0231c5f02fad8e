// Stand-in for the player's DASH manifest: what the manifest-expiry handler reads of it.
package y0;

public class c_2 {

    /** Whether the manifest is dynamic (live). */
    public final boolean d;
    /** Publish time in milliseconds. */
    public final long h;

    public c_2(boolean dynamic, long publishTimeMs) {
        this.d = dynamic;
        this.h = publishTimeMs;
    }
}
