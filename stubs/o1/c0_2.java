// Stand-in for the player's parsable byte array: bytes read from a position that moves on.
package o1;

public class c0_2 {

    private final byte[] data;
    private int position;

    public c0_2(byte[] data) {
        this.data = data;
    }

    public void readBytes(byte[] target, int offset, int length) {
        System.arraycopy(data, position, target, offset, length);
        position += length;
    }
}
