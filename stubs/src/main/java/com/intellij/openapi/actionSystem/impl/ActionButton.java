// Stand-in for the host IDE's platform: a toolbar button that performs an action.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Presentation;

import java.awt.Dimension;
import java.awt.Insets;
import javax.swing.JComponent;

/**
 * Unlike the host's button, clicking it performs nothing here.
 */
public class ActionButton extends JComponent {
  private final AnAction myAction;
  private final String myPlace;
  private Insets myIconInsets = new Insets(0, 0, 0, 0);

  public ActionButton(AnAction action, Presentation presentation, String place, Dimension minimumSize) {
    myAction = action;
    myPlace = place;
    setToolTipText(presentation.getText());
    setMinimumSize(minimumSize);
    setPreferredSize(minimumSize);
  }

  public AnAction getAction() { return myAction; }
  public String getPlace() { return myPlace; }
  public void setIconInsets(Insets insets) { myIconInsets = insets; }
}
