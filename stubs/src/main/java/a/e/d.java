// Stand-in for the host's graph-drawing library: a cursor over a fixed list of nodes, with only the members the parts call.
package a.e;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class d {
   private final List<Object> items;
   private int position;

   public d(Collection<?> items) {
      this.items = new ArrayList<>(items);
   }

   /** Whether the cursor stands on an item. */
   public boolean ok() {
      return position < items.size();
   }

   /** The item the cursor stands on. */
   public Object node() {
      return items.get(position);
   }

   public void next() {
      position++;
   }

   /** Moves the cursor back to the first item. */
   public void h() {
      position = 0;
   }
}
