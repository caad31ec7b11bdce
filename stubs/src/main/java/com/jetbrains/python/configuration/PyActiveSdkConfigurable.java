// Stand-in for the IDE's Python plug-in: the "Python Interpreter" settings page of a project: its interpreter and the packages
// installed in it, as the SDK's package manager (PyPackageManager.getInstance: a registered provider's for a remote kind) lists them.
package com.jetbrains.python.configuration;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.packaging.PyPackage;
import com.jetbrains.python.packaging.PyPackageManager;
import com.jetbrains.python.sdk.PythonSdkType;

import java.awt.BorderLayout;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class PyActiveSdkConfigurable implements Configurable {
  private final Project myProject;

  public PyActiveSdkConfigurable(Project project) { myProject = project; }

  @Override
  public String getDisplayName() { return "Python Interpreter"; }

  @Override
  public JComponent createComponent() {
    Module[] modules = ModuleManager.getInstance(myProject).getModules();
    Sdk sdk = PythonSdkType.findPythonSdk(modules.length == 0 ? null : modules[0]);
    JTextField interpreter = new JTextField(sdk.getName());
    interpreter.setEditable(false);
    JLabel label = new JLabel("Python Interpreter:");
    label.setLabelFor(interpreter);
    DefaultTableModel model = new DefaultTableModel(new Object[]{"Package", "Version"}, 0);
    List<PyPackage> packages = PyPackageManager.getInstance(sdk).getPackages();
    if (packages != null) for (PyPackage p : packages) model.addRow(new Object[]{p.getName(), p.getVersion()});
    JPanel top = new JPanel(new BorderLayout());
    top.add(label, BorderLayout.WEST);
    top.add(interpreter, BorderLayout.CENTER);
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(top, BorderLayout.NORTH);
    panel.add(new JTable(model), BorderLayout.CENTER);
    return panel;
  }

  /**
   * Always false, and apply and reset do nothing in this stub; the plug-in's page lets the
   * project's interpreter be changed.
   */
  @Override
  public boolean isModified() { return false; }

  @Override
  public void apply() { }

  @Override
  public void reset() { }
}
