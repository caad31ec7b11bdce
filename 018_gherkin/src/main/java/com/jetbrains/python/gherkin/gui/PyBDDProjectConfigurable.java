/*
 * Provides the project-level BDD settings page and gives each module its own
 * PyBDDModuleConfigurable for choosing the preferred framework. "settings.bdd" is passed to the
 * superclass as the help topic.
 */
package com.jetbrains.python.gherkin.gui;

import com.intellij.application.options.ModuleAwareProjectConfigurable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.gherkin.PyBDDBundle;

import org.jetbrains.annotations.NotNull;

/**
 * Handles BDD settings
 */
public class PyBDDProjectConfigurable extends ModuleAwareProjectConfigurable<PyBDDModuleConfigurable> {

  /**
   * Sets project
   */
  public PyBDDProjectConfigurable(final @NotNull Project project) {
    super(project, PyBDDBundle.message("com.jetbrains.python.gherkin.configuration.display-name"), "settings.bdd");
  }

  /**
   * Creates the settings configurable for a single module
   */
  @NotNull
  @Override
  protected PyBDDModuleConfigurable createModuleConfigurable(@NotNull final Module module) {
    // Each call returns a new instance, and its constructor builds the Swing form right away.
    return new PyBDDModuleConfigurable(module);
  }
}
