/*
 * Static helpers with no instances. perform runs a new dU, built from network, b, i and flag, over
 * edges with a callback. The other helpers wrap collections in z implementations.
 */
package a.k;

import java.util.Collection;

class Builders {
   private Builders() {
   }

   static void perform(a.k.b.O network, Collection edges, byte b, int i, boolean flag, z callback) {
      (new dU(network, b, i, flag)).a(edges, callback);
   }

   static z ofCollection(Collection c) {
      return new hH(c);
   }

   static z combine(Collection c1, Collection c2, int indexDiff) {
      return new jy(c1, c2, indexDiff);
   }

   static z combine(Collection c1, Collection c2) {
      return new dN(c1, c2);
   }
}
