// Stand-in for the player's EventMessage: an in-band (emsg) event.
package m0;

public class a_2 {

    /** Scheme id. */
    public final String e;
    /** Value. */
    public final String f;
    /** Message data. */
    public final byte[] i;

    public a_2(String schemeIdUri, String value, byte[] messageData) {
        this.e = schemeIdUri;
        this.f = value;
        this.i = messageData;
    }
}
