package a.k;

/**
 * One value put on the clipboard.
 */
final class cW {
   private final Object value;

   /**
    * Holds the value as given, without copying it.
    */
   cW(Object value) {
      this.value = value;
   }
}
