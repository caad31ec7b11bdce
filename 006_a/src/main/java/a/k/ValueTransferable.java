/*
 * Clipboard wrapper that offers one cW value under the single flavor returned by fk.l().
 */
package a.k;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

final class ValueTransferable implements Transferable {
   private final cW value;

   ValueTransferable(cW value) {
      this.value = value;
   }

   public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
      // Only the exact instance from fk.l() is accepted here, while isDataFlavorSupported compares
      // with equals.
      if(flavor != fk.l()) {
         throw new UnsupportedFlavorException(flavor);
      } else {
         return this.value;
      }
   }

   public DataFlavor[] getTransferDataFlavors() {
      return new DataFlavor[]{fk.l()};
   }

   public boolean isDataFlavorSupported(DataFlavor flavor) {
      return fk.l().equals(flavor);
   }
}
