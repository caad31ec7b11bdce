// Stand-in for the host's graph-drawing library: a point whose coordinates are read on each call, with only the members the parts call.
package a.f;

public interface aG {
   /** The x coordinate. */
   double b_4();

   /** The y coordinate. */
   double c();
}
