// Stand-in for the host's graph-drawing library: geometry of node sets, with only the members the parts call.
package a.b;

import java.awt.geom.Rectangle2D;

import a.e.d;
import a.k.b.O;

public final class I {
   private I() {
   }

   /**
    * The smallest rectangle holding the bounds of the nodes from the cursor's position on; the
    * cursor is left at its end. No nodes give an empty rectangle at 0,0.
    */
   public static Rectangle2D a(O network, d nodes) {
      Rectangle2D result = null;
      for(; nodes.ok(); nodes.next()) {
         Rectangle2D b = network.getBounds(nodes.node());
         if(b != null) {
            if(result == null) {
               result = (Rectangle2D)b.clone();
            } else {
               result.add(b);
            }
         }
      }
      return result == null ? new Rectangle2D.Double() : result;
   }
}
