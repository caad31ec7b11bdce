package com.intellij.lang.ecmascript6.refactoring;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.ui.RefactoringDialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

/**
 * The base of the dialogs that move ES6 symbols from one module (file) into another: the source path (read only), the target
 * path, and a center panel the subclasses fill.
 */
public abstract class ES6MoveSymbolDialog extends RefactoringDialog {
  protected final JTextField myFromField;
  protected final TextFieldWithBrowseButton myModuleField;
  protected final JPanel myCenterPanel = new JPanel(new BorderLayout());

  protected ES6MoveSymbolDialog(@NotNull Project project, @NotNull String fromPath, @NotNull String toPath, @NotNull PsiElement sourceModuleOrFile) {
    // The true lets this dialog be a parent of other dialogs.
    super(project, true);
    myFromField = new JTextField(fromPath);
    myFromField.setEditable(false);
    myModuleField = new TextFieldWithBrowseButton();
    myModuleField.setText(toPath);
    // The grid is filled row by row, so the adds must go label then field, From then To.
    JPanel paths = new JPanel(new GridLayout(2, 2));
    JLabel fromLabel = new JLabel("From:");
    fromLabel.setLabelFor(myFromField);
    paths.add(fromLabel);
    paths.add(myFromField);
    JLabel toLabel = new JLabel("To:");
    // The label is tied to the inner text field, not to the browse-button wrapper, so focus lands
    // where text is typed.
    toLabel.setLabelFor(myModuleField.getTextField());
    paths.add(toLabel);
    paths.add(myModuleField);
    // Paths take the north side, so subclasses are left the center of the panel.
    myCenterPanel.add(paths, BorderLayout.NORTH);
  }

  @Override
  protected JComponent createCenterPanel() {
    return myCenterPanel;
  }

  /** What OK does once the subclass has done its part: closes the dialog. */
  @Override
  protected void doAction() {
    // Subclasses do their move before calling this; calling it first would close the dialog with
    // the move undone.
    close(OK_EXIT_CODE);
  }
}
