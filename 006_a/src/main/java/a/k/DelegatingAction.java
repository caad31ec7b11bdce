/*
 * Swing action with a caller-given name. When fired, it calls owner.c with byte 1 and the owner's
 * value for the event.
 */
package a.k;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DelegatingAction extends AbstractAction {
    private final j_ owner;

    DelegatingAction(j_ owner, String name) {
        super(name);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent evt) {
        this.owner.c((byte) 1, this.owner.a(evt));
    }
}
