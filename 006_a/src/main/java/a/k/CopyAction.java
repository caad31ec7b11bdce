/*
 * Swing "Copy" action that copies the owner's network selection and records where a later paste
 * should land. It starts enabled only when owner.h() is false, and it passes itself to owner.a.
 */
package a.k;

import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;

final class CopyAction extends AbstractAction implements PropertyChangeListener {
   private final hr owner;

   CopyAction(hr owner) {
      super("Copy");
      this.owner = owner;
      this.setEnabled(!owner.h());
      owner.a(this);
   }

   public void actionPerformed(ActionEvent evt) {
      iy network = this.owner.d();
      network.j();
      a.e.d copied = network.y_3();
      this.owner.a(network, copied);
      copied.h();
      Rectangle2D r = a.b.I.a(network, copied);
      // The paste location comes from the top-left corner of the copied items' rectangle,
      // converted by owner.a and stored under "PASTE_LOCATION" in owner.l().
      this.owner.l().putValue("PASTE_LOCATION", this.owner.a(r.getX(), r.getY()));
      network.A();
      network.i_4();
   }

   /**
    * Enables the action only when the new selectionEmpty value equals Boolean.FALSE. Other
    * property names leave it unchanged.
    */
   public void propertyChange(PropertyChangeEvent evt) {
      if(evt.getPropertyName().equals("selectionEmpty")) {
         this.setEnabled(evt.getNewValue().equals(Boolean.FALSE));
      }

   }
}
