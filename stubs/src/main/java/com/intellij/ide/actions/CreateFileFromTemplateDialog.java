// Stand-in for the host IDE's platform: the "new file" dialog (a name and a kind). No window here: the kind is chosen as the
// headless choice dialogs answer (the first when there is one kind, else Messages.showChooseDialog), the name as an input dialog.
package com.intellij.ide.actions;

import com.intellij.openapi.ui.Messages;

import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;

public class CreateFileFromTemplateDialog extends com.intellij.openapi.ui.DialogWrapper {
  private final javax.swing.JLabel myNameLabel = new javax.swing.JLabel("Name:");
  private final javax.swing.JTextField myNameField = new javax.swing.JTextField();
  private final javax.swing.JLabel myKindLabel = new javax.swing.JLabel("Kind:");
  private final TemplateKindCombo myKindCombo = new TemplateKindCombo();

  protected CreateFileFromTemplateDialog(com.intellij.openapi.project.Project project) {
    super(project);
    setTemplateKindComponentsVisible(false);
  }

  public javax.swing.JLabel getNameLabel() { return myNameLabel; }

  public javax.swing.JTextField getNameField() { return myNameField; }

  public javax.swing.JLabel getKindLabel() { return myKindLabel; }

  public TemplateKindCombo getKindCombo() { return myKindCombo; }

  protected void setTemplateKindComponentsVisible(boolean flag) {
    myKindLabel.setVisible(flag);
    myKindCombo.setVisible(flag);
  }

  @Override
  protected javax.swing.JComponent createCenterPanel() {
    javax.swing.JPanel panel = new javax.swing.JPanel(new java.awt.GridLayout(2, 2));
    panel.add(myNameLabel);
    panel.add(myNameField);
    panel.add(myKindLabel);
    panel.add(myKindCombo);
    return panel;
  }

  /**
   * No window here: the name field's text is asked (its label as the question), then, when the kind is shown and none is
   * selected, the kind (a choice); the dialog's check runs as OK does (its problem shown as an error), then OK.
   */
  @Override
  public void show() {
    getContentPanel();
    String text = Messages.showInputDialog(myNameLabel.getText(), getTitle(), null, myNameField.getText(), null);
    if (text == null) {
      close(CANCEL_EXIT_CODE);
      return;
    }
    myNameField.setText(text.trim());
    javax.swing.JComboBox<?> combo = myKindCombo.getComboBox();
    if (myKindCombo.isVisible() && combo.getSelectedItem() == null && combo.getItemCount() > 0) {
      String[] names = new String[combo.getItemCount()];
      StringBuilder choices = new StringBuilder(myKindLabel.getText());
      for (int i = 0; i < names.length; i++) {
        names[i] = String.valueOf(combo.getItemAt(i));
        choices.append(i == 0 ? " " : ", ").append(i).append(": ").append(names[i]);
      }
      int kind = Messages.showChooseDialog(choices.toString(), getTitle(), names, null, null);
      if (kind < 0 || kind >= names.length) {
        close(CANCEL_EXIT_CODE);
        return;
      }
      combo.setSelectedIndex(kind);
    }
    com.intellij.openapi.ui.ValidationInfo problem = doValidate();
    if (problem != null) {
      Messages.showErrorDialog(problem.message, getTitle());
      close(CANCEL_EXIT_CODE);
      return;
    }
    doOKAction();
  }

  public static Builder createDialog(com.intellij.openapi.project.Project project) {
    // The project is ignored, and this builder never builds or shows this dialog; it asks through
    // Messages, while the platform's builder shows the dialog.
    return new Builder();
  }

  public static class Builder {
    private String myTitle = "New File";
    private final List<String[]> myKinds = new ArrayList<>();

    public Builder setTitle(String title) {
      myTitle = title;
      return this;
    }

    /** A kind the user may pick: its name and the template the file is made from. */
    public Builder addKind(String kind, Icon icon, String templateName) {
      // The icon is dropped here, unlike the platform's builder.
      myKinds.add(new String[]{kind, templateName});
      return this;
    }

    public String getTitle() { return myTitle; }

    /** The name typed and the template of the kind chosen, or null when cancelled. */
    public String[] show() {
      if (myKinds.isEmpty()) return null;
      int kind = 0;
      if (myKinds.size() > 1) {
        String[] names = myKinds.stream().map(k -> k[0]).toArray(String[]::new);
        StringBuilder choices = new StringBuilder("Kind:");
        for (int i = 0; i < names.length; i++) choices.append(i == 0 ? " " : ", ").append(i).append(": ").append(names[i]);
        kind = Messages.showChooseDialog(choices.toString(), myTitle, names, names[0], null);
        if (kind < 0) return null;
      }
      String name = Messages.showInputDialog("Name:", myTitle, null, null, null);
      return name == null || name.trim().isEmpty() ? null : new String[]{name.trim(), myKinds.get(kind)[1]};
    }
  }
}
