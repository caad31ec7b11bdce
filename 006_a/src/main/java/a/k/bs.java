package a.k;

/**
 * A rectangular box on a graph view: a node, or the box of a label.
 */
class bs {
   /**
    * Shared switch read by the label placement: set, a position's case falls through to the
    * cases below it.
    */
   static boolean B;

   private double x;
   private double y;
   private double width;
   private double height;

   bs(double x, double y, double width, double height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   /** The x coordinate of the centre. */
   double b() {
      return this.x + this.width / 2.0D;
   }

   /** The y coordinate of the centre. */
   double d() {
      return this.y + this.height / 2.0D;
   }

   /**
    * Keeps the top left corner, so the centre moves; read the centre first to keep it.
    */
   void setSize(double width, double height) {
      this.width = width;
      this.height = height;
   }

   /** Moves the box so that its centre is at x, y. */
   void setCenter(double x, double y) {
      // Keeps the size; only the corner moves.
      this.x = x - this.width / 2.0D;
      this.y = y - this.height / 2.0D;
   }

   /**
    * Whether the point lies in the box; with border set, points on the edge count as inside.
    */
   boolean a(double px, double py, boolean border) {
      if(border) {
         return px >= this.x && px <= this.x + this.width && py >= this.y && py <= this.y + this.height;
      }
      // Without border, a point on the edge is outside, so a box of zero width or height holds no
      // point.
      return px > this.x && px < this.x + this.width && py > this.y && py < this.y + this.height;
   }
}
