// Stand-in for the player's media format of a track; the emsg track carries nothing the handler reads.
package s;

public class s1_2 {
}
