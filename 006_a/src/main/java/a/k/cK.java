package a.k;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Copied nodes: each node with a copy of its bounds as they were when copied.
 */
final class cK {
   /**
    * A LinkedHashMap keeps the cursor's order, which pasting and the copy test rely on.
    */
   private final Map<Object, Rectangle2D> bounds = new LinkedHashMap<>();

   /** Takes the nodes from the cursor's position on. */
   cK(a.k.b.O network, a.e.d nodes) {
      // Uses up the cursor; when the loop ends, ok() is false.
      for(; nodes.ok(); nodes.next()) {
         // Cloned so the map holds its own rectangle, apart from the one the network returned.
         this.bounds.put(nodes.node(), (Rectangle2D)network.getBounds(nodes.node()).clone());
      }
   }

   Map<Object, Rectangle2D> bounds() {
      return Collections.unmodifiableMap(this.bounds);
   }
}
