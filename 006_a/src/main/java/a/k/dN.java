package a.k;

import java.util.Collection;

/**
 * Adds each item to the first collection and its index to the second.
 */
class dN implements z {
   private final Collection items;
   private final Collection indices;

   dN(Collection items, Collection indices) {
      this.items = items;
      this.indices = indices;
   }

   /**
    * The two collections grow in step, so the nth index belongs to the nth item when both start
    * empty.
    */
   public void a(Object item, int index) {
      this.items.add(item);
      this.indices.add(index);
   }
}
