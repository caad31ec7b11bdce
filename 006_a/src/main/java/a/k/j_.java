package a.k;

import java.awt.event.ActionEvent;

/**
 * Takes commands from actions.
 */
interface j_ {
   /** What the command carries for the event. */
   Object a(ActionEvent evt);

   /** Runs the command of the given kind. */
   void c(byte kind, Object argument);
}
