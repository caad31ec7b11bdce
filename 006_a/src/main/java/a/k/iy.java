package a.k;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A network shown in views, with a node selection. Changing whether the selection is empty fires
 * "selectionEmpty".
 */
class iy extends a.k.b.O {
   private final Set<Object> selected = new LinkedHashSet<>();
   private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

   void setSelected(Object node, boolean selected) {
      // Compared after the change so listeners learn whether emptiness switched.
      boolean wasEmpty = this.selected.isEmpty();
      if(selected) {
         // Selecting a selected node, or clearing one not selected, changes nothing.
         this.selected.add(node);
      } else {
         this.selected.remove(node);
      }
      // PropertyChangeSupport fires only when old and new differ, so listeners hear just the
      // switches between empty and not.
      this.listeners.firePropertyChange("selectionEmpty", wasEmpty, this.selected.isEmpty());
   }

   void addPropertyChangeListener(PropertyChangeListener listener) {
      this.listeners.addPropertyChangeListener(listener);
   }

   /** Begins a batch of work on the network; nothing here waits for batches to end. */
   void j() {
   }

   /** Ends the batch begun last. */
   void A() {
   }

   /** A cursor over the selected nodes, in the network's order. */
   a.e.d y_3() {
      List<Object> nodes = this.nodes();
      // The network's order, not the order of selecting; selected nodes the network lacks drop
      // out.
      nodes.retainAll(this.selected);
      return new a.e.d(nodes);
   }

   /** Repaints the views; no view shows this network here. */
   void i_4() {
   }
}
