// Stand-in for the player's Metadata: the entries decoded from one sample.
package k0;

public class a_2 {

    private final Object[] entries;

    public a_2(Object... entries) {
        this.entries = entries;
    }

    public Object g(int index) {
        return entries[index];
    }
}
