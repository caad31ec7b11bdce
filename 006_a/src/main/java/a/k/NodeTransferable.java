/*
 * Clipboard wrapper that offers one cK value under the single flavor returned by fk.c().
 */
package a.k;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

final class NodeTransferable implements Transferable {
   private final cK value;

   NodeTransferable(cK value) {
      this.value = value;
   }

   public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
      // Only the exact instance from fk.c() is accepted here, while isDataFlavorSupported compares
      // with equals.
      if(flavor != fk.c()) {
         throw new UnsupportedFlavorException(flavor);
      } else {
         return this.value;
      }
   }

   public DataFlavor[] getTransferDataFlavors() {
      return new DataFlavor[]{fk.c()};
   }

   public boolean isDataFlavorSupported(DataFlavor flavor) {
      return fk.c().equals(flavor);
   }
}
