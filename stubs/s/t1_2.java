// Stand-in for the player's format holder, handed to a sample queue read.
package s;

public class t1_2 {
}
