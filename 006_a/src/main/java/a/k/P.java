package a.k;

/**
 * An edge with the bends of its path.
 */
class P {
   private final d_ path = new d_();

   /**
    * Always the same bend list, so bends added through it stay on the edge.
    */
   d_ path() {
      return this.path;
   }
}
