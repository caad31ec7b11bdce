/*
 * Callback type with a single method that receives a bs item.
 */
package a.k;

public interface G {
   void a(bs item);
}
