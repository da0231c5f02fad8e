// Stand-in for the player's allocator of sample memory; the sample queue stand-in keeps its own.
package n1;

public class b_2 {
}
