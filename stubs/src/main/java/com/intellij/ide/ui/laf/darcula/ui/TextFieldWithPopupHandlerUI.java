// Stand-in for the host IDE's platform: the look of an extendable text field: its extensions' icons at its right end, one after
// the other (each after its gap).
package com.intellij.ide.ui.laf.darcula.ui;

import com.intellij.ui.components.fields.ExtendableTextComponent;

import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.JTextComponent;

public class TextFieldWithPopupHandlerUI extends BasicTextFieldUI {
  private JTextComponent myComponent;

  @Override
  public void installUI(javax.swing.JComponent c) {
    super.installUI(c);
    myComponent = (JTextComponent)c;
  }

  /** Where the extension's icon is drawn in the field (null when the field does not show it). */
  public Rectangle getExtensionIconBounds(ExtendableTextComponent.Extension extension) {
    if (!(myComponent instanceof ExtendableTextComponent)) return null;
    int right = myComponent.getWidth();
    for (ExtendableTextComponent.Extension shown : ((ExtendableTextComponent)myComponent).getExtensions()) {
      Icon icon = shown.getIcon(false);
      right -= icon.getIconWidth() + shown.getIconGap();
      if (shown == extension) return new Rectangle(right, (myComponent.getHeight() - icon.getIconHeight()) / 2, icon.getIconWidth(), icon.getIconHeight());
    }
    return null;
  }
}
