package a.k;

/**
 * Told each item a {@link dU} walks, with the item's index.
 */
interface z {
   /**
    * Called once per item, in walking order.
    */
   void a(Object item, int index);
}
