package a.k;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Copies nodes of a network to a clipboard and pastes them back at "PASTE_LOCATION".
 */
class hr {
   private final iy network;
   private final Clipboard clipboard;
   private final Action paste = new AbstractAction("Paste") {
      public void actionPerformed(ActionEvent evt) {
         // With PASTE_LOCATION unset, the value is null and paste does nothing.
         hr.this.paste((Point2D)this.getValue("PASTE_LOCATION"));
      }
   };

   hr(iy network, Clipboard clipboard) {
      this.network = network;
      this.clipboard = clipboard;
   }

   iy d() {
      return this.network;
   }

   /** Whether no node is selected. */
   boolean h() {
      // A fresh cursor is asked only whether it has a first node.
      return !this.network.y_3().ok();
   }

   /** The listener is told of "selectionEmpty" changes. */
   void a(PropertyChangeListener listener) {
      this.network.addPropertyChangeListener(listener);
   }

   /** Puts the nodes from the cursor's position on onto the clipboard. */
   void a(iy network, a.e.d nodes) {
      // With a null owner no one is told when these contents are replaced.
      this.clipboard.setContents(new NodeTransferable(new cK(network, nodes)), null);
   }

   /** The paste action. */
   Action l() {
      return this.paste;
   }

   /**
    * Returns a Point2D, the type the paste action casts PASTE_LOCATION to.
    */
   Object a(double x, double y) {
      return new Point2D.Double(x, y);
   }

   /**
    * Adds a new node for each copied one, the copies keeping their layout with their top left
    * corner at location.
    */
   private void paste(Point2D location) {
      // Without a location or the nodes flavor on the clipboard, nothing is pasted.
      if(location == null || !this.clipboard.isDataFlavorAvailable(fk.c())) {
         return;
      }
      Map<Object, Rectangle2D> copied;
      try {
         copied = ((cK)this.clipboard.getData(fk.c())).bounds();
      } catch(UnsupportedFlavorException | IOException e) {
         return;
      }
      // all becomes the union of the copied bounds. E.g. copies at 10,20 and 40,5 pasted at 0,0
      // land at 0,15 and 30,0.
      Rectangle2D all = null;
      for(Rectangle2D b : copied.values()) {
         if(all == null) {
            // Cloned so that add grows the copy, not a rectangle held by the copied map.
            all = (Rectangle2D)b.clone();
         } else {
            all.add(b);
         }
      }
      // An empty copy pastes nothing and begins no batch.
      if(all == null) {
         return;
      }
      // New nodes are added inside one batch; the repaint comes after the batch ends.
      this.network.j();
      for(Rectangle2D b : copied.values()) {
         // New node objects each time, so pasting twice adds two sets.
         this.network.addNode(new Object(), new Rectangle2D.Double(b.getX() - all.getX() + location.getX(), b.getY() - all.getY() + location.getY(), b.getWidth(), b.getHeight()));
      }
      this.network.A();
      this.network.i_4();
   }
}
