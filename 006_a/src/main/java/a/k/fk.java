package a.k;

import java.awt.datatransfer.DataFlavor;

/**
 * The clipboard flavors of the graph view, one instance each.
 */
final class fk {
   /**
    * Single instances: the copy test shows an equal flavor made elsewhere is not accepted for the
    * data.
    */
   private static final DataFlavor NODES = new DataFlavor(cK.class, "Graph nodes");
   private static final DataFlavor VALUE = new DataFlavor(cW.class, "Graph value");

   private fk() {
   }

   /** The flavor of copied nodes. */
   static DataFlavor c() {
      return NODES;
   }

   /** The flavor of a single value. */
   static DataFlavor l() {
      return VALUE;
   }
}
