package a.k;

import java.util.Collection;
import java.util.List;

/**
 * Walks given edges in the order the network holds them (backwards when reverse is set) and
 * numbers them from first on, step apart. Edges the network does not hold are left out.
 */
class dU {
   private final a.k.b.O network;
   private final byte step;
   private final int first;
   private final boolean reverse;

   dU(a.k.b.O network, byte step, int first, boolean reverse) {
      this.network = network;
      this.step = step;
      this.first = first;
      this.reverse = reverse;
   }

   void a(Collection edges, z callback) {
      List<Object> ordered = this.network.edges();
      // retainAll keeps the network's order and drops edges it lacks; an edge given twice still
      // appears once.
      ordered.retainAll(edges);
      int index = this.first;
      for(int k = 0; k < ordered.size(); k++) {
         // Reversing changes which edge comes first, not the numbering, which still rises by step.
         callback.a(ordered.get(this.reverse ? ordered.size() - 1 - k : k), index);
         // step is a byte, so it runs from -128 to 127; e.g. from 10 by 2 gives 10, 12.
         index += this.step;
      }
   }
}
