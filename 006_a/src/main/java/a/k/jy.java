package a.k;

import java.util.Collection;

/**
 * Adds each item to the first collection and its index, shifted by indexDiff, to the second.
 */
class jy implements z {
   private final Collection items;
   private final Collection indices;
   private final int indexDiff;

   jy(Collection items, Collection indices, int indexDiff) {
      this.items = items;
      this.indices = indices;
      this.indexDiff = indexDiff;
   }

   public void a(Object item, int index) {
      this.items.add(item);
      // E.g. index 0 with indexDiff 5 records 5; a sum past int's range wraps.
      this.indices.add(index + this.indexDiff);
   }
}
