// Stand-in for the host IDE's platform: the host's list component.
package com.intellij.ui.components;

import java.util.Collection;
import java.util.Vector;
import javax.swing.JList;

public class JBList<E> extends JList<E> {
  public JBList() {
  }

  public JBList(Collection<? extends E> items) {
    super(new Vector<>(items));
  }

  @SafeVarargs
  public JBList(E... items) {
    super(items);
  }

  /** Renders each item with the component the function makes of it. */
  public void installCellRenderer(com.intellij.util.NotNullFunction<Object, ? extends javax.swing.JComponent> function) {
    setCellRenderer((list, value, index, selected, focused) -> function.fun(value));
  }
}
