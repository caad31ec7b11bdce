// Stand-in for the host IDE's platform: builds a dialog from a panel, a title and OK and Cancel buttons (no window: the test dialogs answer it, as
// for any dialog).
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.JComponent;

public class DialogBuilder {
  private String myTitle = "";
  private JComponent myCenterPanel;

  public DialogBuilder(Project project) {
  }

  public void setTitle(String title) {
    myTitle = title;
  }

  public void setDimensionServiceKey(String key) {
  }

  /**
   * Adds no button here, unlike the platform; show always offers OK and Cancel.
   */
  public void addOkAction() {
  }

  public void addCancelAction() {
  }

  public void setCenterPanel(JComponent panel) {
    myCenterPanel = panel;
  }

  public JComponent getCenterPanel() {
    return myCenterPanel;
  }

  public void setPreferredFocusComponent(JComponent component) {
  }

  /** The exit code: OK when the dialog is answered OK, else cancel. */
  public int show() {
    return Messages.showOkCancelDialog(myTitle, myTitle, Messages.OK_BUTTON, Messages.CANCEL_BUTTON, null, null) == Messages.OK
           ? DialogWrapper.OK_EXIT_CODE : DialogWrapper.CANCEL_EXIT_CODE;
  }

  /** True when the dialog is answered OK. */
  public boolean showAndGet() {
    return show() == DialogWrapper.OK_EXIT_CODE;
  }
}
