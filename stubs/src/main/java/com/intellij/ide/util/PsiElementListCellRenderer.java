// Stand-in for the host IDE's platform: shows an element in a list of elements to choose from (its text and its container's).
package com.intellij.ide.util;

import com.intellij.psi.PsiElement;

public abstract class PsiElementListCellRenderer<T extends PsiElement> implements javax.swing.ListCellRenderer<Object> {
  /** The element's name in the list. */
  public abstract String getElementText(T element);

  /** Where the element is (shown after its name), or null. */
  protected abstract String getContainerText(T element, String name);

  protected int getIconFlags() {
    return 0;
  }

  /** The list's cell of a value: a label of its entry. */
  @Override
  @SuppressWarnings("unchecked")
  public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value, int index, boolean selected,
                                                         boolean focused) {
    // A plain label of the text, with no icon or colours, unlike the platform's renderer.
    return new javax.swing.JLabel(value instanceof PsiElement ? getText((T)value) : String.valueOf(value));
  }

  /** Lets typing in the popup find an entry (no typing headless: nothing to install). */
  public void installSpeedSearch(com.intellij.openapi.ui.popup.PopupChooserBuilder<?> builder) { }

  /** The list entry of the element: its text, then its container's. */
  public String getText(T element) {
    String name = getElementText(element);
    String container = getContainerText(element, name);
    return container == null ? name : name + " " + container;
  }
}
