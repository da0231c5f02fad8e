// Stand-in for the player's data reader: a source of sample bytes.
package n1;

import java.io.IOException;

public interface i_2 {

    /** Reads up to length bytes into buffer at offset; returns how many, or -1 at the end of the input. */
    int read(byte[] buffer, int offset, int length) throws IOException;
}
