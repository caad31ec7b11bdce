// Stand-in for the host IDE's platform: a field with a "..." button beside it.
package com.intellij.openapi.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ComponentWithBrowseButton<Comp extends JComponent> extends JPanel {
  private final Comp myComponent;
  private final JButton myBrowseButton = new JButton("...");

  public ComponentWithBrowseButton(Comp component, ActionListener browseActionListener) {
    super(new BorderLayout());
    myComponent = component;
    add(component, BorderLayout.CENTER);
    add(myBrowseButton, BorderLayout.EAST);
    if (browseActionListener != null) myBrowseButton.addActionListener(browseActionListener);
  }

  public final Comp getChildComponent() { return myComponent; }

  public JButton getButton() { return myBrowseButton; }

  public void addActionListener(ActionListener listener) { myBrowseButton.addActionListener(listener); }

  /** Opens a file chooser and puts the chosen file's path into the component. */
  public static class BrowseFolderActionListener<T extends JComponent> implements ActionListener {
    private final ComponentWithBrowseButton<T> myTextComponent;
    private final com.intellij.openapi.project.Project myProject;
    private final com.intellij.openapi.fileChooser.FileChooserDescriptor myFileChooserDescriptor;
    private final TextComponentAccessor<? super T> myAccessor;

    /**
     * The title and description are ignored here; the platform shows them in the file chooser.
     */
    public BrowseFolderActionListener(String title, String description, ComponentWithBrowseButton<T> textField,
                                      com.intellij.openapi.project.Project project,
                                      com.intellij.openapi.fileChooser.FileChooserDescriptor fileChooserDescriptor,
                                      TextComponentAccessor<? super T> accessor) {
      myTextComponent = textField;
      myProject = project;
      myFileChooserDescriptor = fileChooserDescriptor;
      myAccessor = accessor;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
      com.intellij.openapi.vfs.VirtualFile file =
        com.intellij.openapi.fileChooser.FileChooser.chooseFile(myFileChooserDescriptor, myProject, null);
      if (file != null) myAccessor.setText(myTextComponent.getChildComponent(), file.getPath());
    }
  }
}
