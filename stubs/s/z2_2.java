// Stand-in for the player's parser exception: a text that could not be parsed.
package s;

public class z2_2 extends Exception {

    public z2_2(String message, Throwable cause) {
        super(message, cause);
    }
}
