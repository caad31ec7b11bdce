// Stand-in for the host IDE's platform: a list cell renderer that sets the text and icon customize() asks for on a label.
package com.intellij.ui;

import java.awt.Component;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public abstract class ListCellRendererWrapper<T> implements ListCellRenderer<T> {
  private final DefaultListCellRenderer myDefault = new DefaultListCellRenderer();
  private String myText;
  private Icon myIcon;

  public abstract void customize(JList list, T value, int index, boolean selected, boolean hasFocus);

  @Override
  public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
    myText = value == null ? "" : String.valueOf(value);
    myIcon = null;
    customize(list, value, index, selected, hasFocus);
    myDefault.getListCellRendererComponent(list, myText, index, selected, hasFocus);
    myDefault.setIcon(myIcon);
    return myDefault;
  }

  public void setText(String text) { myText = text; }

  public void setIcon(Icon icon) { myIcon = icon; }
}
