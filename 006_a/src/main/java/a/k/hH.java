package a.k;

import java.util.Collection;

/**
 * Adds each item to one collection.
 */
class hH implements z {
   private final Collection items;

   hH(Collection items) {
      this.items = items;
   }

   /**
    * The index is ignored.
    */
   public void a(Object item, int index) {
      this.items.add(item);
   }
}
