// Stand-in for the host IDE's platform: a dialog (no window: the test dialogs answer it) and its "do not ask again" option.
package com.intellij.openapi.ui;

public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;
  private final com.intellij.openapi.project.Project myProject;
  private String myTitle = "";
  private javax.swing.JComponent myCenterPanel;
  private int myExitCode = CANCEL_EXIT_CODE;

  protected DialogWrapper(com.intellij.openapi.project.Project project) { this(project, true); }

  protected DialogWrapper(com.intellij.openapi.project.Project project, boolean canBeParent) { myProject = project; }

  protected DialogWrapper(java.awt.Component parent, boolean canBeParent) { myProject = null; }

  protected DialogWrapper(boolean canBeParent) { myProject = null; }

  public com.intellij.openapi.project.Project getProject() { return myProject; }

  /** The dialog showing the component (no windows here: none). */
  public static DialogWrapper findInstance(java.awt.Component component) { return null; }

  /** Builds the dialog's content (the center panel). */
  protected void init() { myCenterPanel = createCenterPanel(); }

  protected abstract javax.swing.JComponent createCenterPanel();

  public javax.swing.JComponent getContentPanel() {
    if (myCenterPanel == null) init();
    return myCenterPanel;
  }

  public String getTitle() { return myTitle; }

  public void setTitle(String title) { myTitle = title; }

  /**
   * Shows the dialog: no window here; the test dialogs set (Messages) answer for the user: the text of the field it focuses first,
   * asked with the title and the field's text, then OK (asked with the title; else the dialog is cancelled); OK runs the
   * dialog's OK action, which closes it unless it finds a problem.
   */
  public void show() {
    getContentPanel();
    // the text field the dialog puts the caret in is typed into first (the test input dialog answers; no answer keeps its text)
    if (getPreferredFocusedComponent() instanceof javax.swing.text.JTextComponent field && field.isEditable()) {
      String typed = Messages.showInputDialog(myTitle + ": " + field.getText(), myTitle, null, field.getText(), null);
      if (typed != null && !typed.isEmpty()) field.setText(typed);
    }
    // doValidate is never called here; the platform's OK button checks it first and keeps the
    // dialog open on a problem.
    if (Messages.showOkCancelDialog(myTitle, myTitle, Messages.OK_BUTTON, Messages.CANCEL_BUTTON, null, null) == Messages.OK &&
        myOKAction.isEnabled()) doOKAction();
    else close(CANCEL_EXIT_CODE);
  }

  public boolean showAndGet() {
    show();
    return isOK();
  }

  private final javax.swing.Action myOKAction = new javax.swing.AbstractAction("OK") {
    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) { doOKAction(); }
  };

  /** The OK button's action; while it is disabled, OK does not close the dialog. */
  protected javax.swing.Action getOKAction() { return myOKAction; }

  /** The component that takes the focus when the dialog shows (none unless the dialog names one). */
  public javax.swing.JComponent getPreferredFocusedComponent() { return null; }

  protected void doOKAction() { close(OK_EXIT_CODE); }

  /** What is wrong with the dialog's input, or null (the dialog checks it before OK). */
  protected ValidationInfo doValidate() { return null; }

  /** The help topic of the dialog (none unless the dialog names one). */
  protected String getHelpId() { return null; }

  /**
   * Only records the exit code here; the platform also closes and disposes the dialog.
   */
  public void close(int exitCode) { myExitCode = exitCode; }

  public int getExitCode() { return myExitCode; }

  public boolean isOK() { return myExitCode == OK_EXIT_CODE; }

  /** The "do not ask again" check box of a question dialog. */
  public interface DoNotAskOption {
    boolean isToBeShown();
    void setToBeShown(boolean toBeShown, int exitCode);
    boolean canBeHidden();
    boolean shouldSaveOptionsOnCancel();
    String getDoNotShowMessage();

    abstract class Adapter implements DoNotAskOption {
      public abstract void rememberChoice(boolean isSelected, int exitCode);

      @Override public boolean isToBeShown() { return true; }
      @Override public void setToBeShown(boolean toBeShown, int exitCode) { rememberChoice(!toBeShown, exitCode); }
      @Override public boolean canBeHidden() { return true; }
      @Override public boolean shouldSaveOptionsOnCancel() { return false; }
      @Override public String getDoNotShowMessage() { return "Do not ask again"; }
    }
  }
}
