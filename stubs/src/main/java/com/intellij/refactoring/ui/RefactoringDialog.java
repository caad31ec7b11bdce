// Stand-in for the host IDE's platform: a refactoring's dialog: its OK runs doAction, which usually runs the refactoring's
// processor (invokeRefactoring) and closes the dialog. Shown headless, each labelled text field the user may edit is asked
// first (the input dialog of Messages, with the field's value: no answer or an empty one keeps it), then OK.
package com.intellij.refactoring.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.refactoring.BaseRefactoringProcessor;

public abstract class RefactoringDialog extends DialogWrapper {
  protected final Project myProject;
  /**
   * Never changed here, so isOpenInEditor is always true; the platform's dialog takes it from its
   * check box.
   */
  private boolean myOpenInEditor = true;

  protected RefactoringDialog(Project project, boolean canBeParent) {
    super(project, canBeParent);
    myProject = project;
  }

  protected abstract void doAction();

  @Override
  public void show() {
    askFields(getContentPanel());
    super.show();
  }

  private void askFields(java.awt.Component component) {
    if (component instanceof javax.swing.JLabel && ((javax.swing.JLabel)component).getLabelFor() instanceof javax.swing.JTextField) {
      javax.swing.JTextField field = (javax.swing.JTextField)((javax.swing.JLabel)component).getLabelFor();
      if (field.isEditable()) {
        String answer = com.intellij.openapi.ui.Messages.showInputDialog(((javax.swing.JLabel)component).getText() + " " + field.getText(),
                                                                         getTitle(), null, field.getText(), null);
        if (answer != null && !answer.isBlank()) field.setText(answer.trim());
      }
    }
    if (component instanceof java.awt.Container) {
      for (java.awt.Component child : ((java.awt.Container)component).getComponents()) askFields(child);
    }
  }

  @Override
  protected void doOKAction() {
    doAction();
  }

  /** Runs the processor, then closes the dialog. */
  protected void invokeRefactoring(BaseRefactoringProcessor processor) {
    processor.run();
    close(DialogWrapper.OK_EXIT_CODE);
  }

  /** Whether the result is opened in an editor (the dialog's check box, on by default). */
  public boolean isOpenInEditor() { return myOpenInEditor; }

  protected String getHelpId() { return null; }
}
