/*
 * Opens the Node.js interpreter and package-manager settings for a project. A registered
 * NodeJSSettingsManager service takes over the whole job when present. Otherwise a dialog is built
 * with an interpreter field and a package field, both preloaded from the project's current
 * settings. The choices are saved only when the dialog closes with OK.
 */
package com.intellij.javascript.nodejs;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.npm.NpmManager;
import com.intellij.javascript.nodejs.npm.NpmUtil;
import com.intellij.javascript.nodejs.util.NodePackageField;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.JBUI;

import java.awt.Dimension;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public interface NodeJSSettingsManager {
  void editSettings(@NotNull Project project);

  static void editSettingsAppropriately(@NotNull Project project) {
    NodeJSSettingsManager settingsManager = ServiceManager.getService(NodeJSSettingsManager.class);
    if (settingsManager != null) {
      settingsManager.editSettings(project);
      return;
    }

    // Anonymous subclass whose only change is reporting itself as the project's default
    // interpreter field.
    NodeJsInterpreterField interpreterField = new NodeJsInterpreterField(project, false) {
      @Override
      public boolean isDefaultProjectInterpreterField() {
        return true;
      }
    };
    NodeJsInterpreterManager nodeJsSettings = NodeJsInterpreterManager.getInstance(project);
    interpreterField.setInterpreterRef(nodeJsSettings.getInterpreterRef());
    interpreterField.setPreferredWidthToFitText();

    // The package field is created from the interpreter field rather than standing alone.
    NodePackageField packageField = NpmUtil.createPackageManagerPackageField(interpreterField, true);

    NpmManager npmManager = NpmManager.getInstance(project);
    packageField.setSelectedRef(npmManager.getPackageRef());
    packageField.setPreferredWidthToFitText();

    JComponent panel = new FormBuilder().addLabeledComponent("Node interpreter:", interpreterField)
      .addLabeledComponent("Package &manager:", packageField).getPanel();

    Dimension preferredSize = panel.getPreferredSize();
    // Width is at least 400 scaled pixels and height is kept, so a 320-wide panel at scale 1
    // becomes 400 wide.
    panel.setPreferredSize(new Dimension(Math.max(JBUI.scale(400), preferredSize.width), preferredSize.height));

    DialogBuilder dialogBuilder = new DialogBuilder(project);
    dialogBuilder.setTitle("Node.js and NPM");
    dialogBuilder.setCenterPanel(panel);
    // Cancel or close leaves both settings unchanged, and on OK the interpreter is saved before
    // the package.
    if (dialogBuilder.show() == DialogWrapper.OK_EXIT_CODE) {
      nodeJsSettings.setInterpreterRef(interpreterField.getInterpreterRef());
      npmManager.setPackageRef(packageField.getSelectedRef());
    }
  }
}
