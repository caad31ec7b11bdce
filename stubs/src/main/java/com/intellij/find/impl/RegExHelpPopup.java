// Stand-in for the host IDE's platform: the popup with the syntax of regular expressions, shown below a component.
package com.intellij.find.impl;

import com.intellij.openapi.ui.popup.JBPopupFactory;

import javax.swing.JComponent;
import javax.swing.JLabel;

public final class RegExHelpPopup {
  private RegExHelpPopup() { }

  public static Runnable createRegExLinkRunnable(JComponent component) {
    return () -> JBPopupFactory.getInstance().createComponentPopupBuilder(new JLabel("Regular expression syntax: java.util.regex.Pattern"), null)
      .createPopup().showUnderneathOf(component);
  }
}
