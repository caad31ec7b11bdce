// Stand-in for the host IDE's platform: the inline refactoring's options dialog (inline all usages and remove the declaration,
// or only the one invoked on). Headless: the choice (0 all, 1 this only) comes from the test dialog set (Messages), asked with
// the name label; the "this only" choice is there only when invoked on a reference.
package com.intellij.refactoring.inline;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiElement;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public abstract class InlineOptionsDialog extends DialogWrapper {
  protected final Project myProject;
  protected final PsiElement myElement;
  protected JRadioButton myRbInlineAll;
  protected JRadioButton myRbInlineThisOnly;
  protected boolean myInvokedOnReference;

  protected InlineOptionsDialog(Project project, boolean canBeParent, PsiElement element) {
    super(project, canBeParent);
    myProject = project;
    myElement = element;
  }

  protected abstract String getNameLabelText();
  protected abstract String getBorderTitle();
  protected abstract String getInlineAllText();
  protected abstract String getInlineThisText();
  protected abstract boolean isInlineThis();
  protected abstract void doAction();

  protected boolean hasHelpAction() { return true; }
  protected boolean hasPreviewButton() { return true; }

  public boolean isInlineThisOnly() {
    return myRbInlineThisOnly.isSelected();
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(new JLabel(getNameLabelText()));
    myRbInlineAll = new JRadioButton(getInlineAllText(), true);
    myRbInlineThisOnly = new JRadioButton(getInlineThisText());
    ButtonGroup group = new ButtonGroup();
    group.add(myRbInlineAll);
    group.add(myRbInlineThisOnly);
    myRbInlineThisOnly.setEnabled(myInvokedOnReference);
    if (myInvokedOnReference && isInlineThis()) myRbInlineThisOnly.setSelected(true);
    panel.add(myRbInlineAll);
    panel.add(myRbInlineThisOnly);
    return panel;
  }

  @Override
  public void show() {
    getContentPanel();
    String[] choices = myRbInlineThisOnly.isEnabled()
                       ? new String[]{myRbInlineAll.getText(), myRbInlineThisOnly.getText()}
                       : new String[]{myRbInlineAll.getText()};
    StringBuilder question = new StringBuilder(getNameLabelText());
    for (int i = 0; i < choices.length; i++) question.append('\n').append(i).append(": ").append(choices[i]);
    int choice = Messages.showChooseDialog(question.toString(), getTitle(), choices, null, null);
    if (choice < 0) {
      close(CANCEL_EXIT_CODE);
      return;
    }
    (choice == 1 ? myRbInlineThisOnly : myRbInlineAll).setSelected(true);
    doOKAction();
  }

  @Override
  protected void doOKAction() {
    doAction();
  }
}
