package com.intellij.lang.javascript.settings;

import com.intellij.lang.javascript.dialects.JSDialectsMappings;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ui.FormBuilder;

import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;

/**
 * The language versions set for single folders of the project (the dialog behind the version's browse button): it lists them;
 * applying it brings the settings page's description and Flow part up to date.
 */
class JSDialectMappingsConfigurable implements UnnamedConfigurable {
  @NotNull private final JSRootConfigurationPanel myPanel;
  @NotNull private final Project myProject;

  JSDialectMappingsConfigurable(@NotNull JSRootConfigurationPanel panel, @NotNull Project project) {
    myPanel = panel;
    myProject = project;
  }

  @Override
  public JComponent createComponent() {
    FormBuilder builder = FormBuilder.createFormBuilder();
    // One read-only row per folder: its path and the text of its language level.
    for (Map.Entry<VirtualFile, JSLanguageLevel> mapping : JSDialectsMappings.getInstance(myProject).getMappings().entrySet()) {
      builder.addLabeledComponent(mapping.getKey().getPath(), new JLabel(mapping.getValue().toString()));
    }
    return builder.getPanel();
  }

  @Override
  public boolean isModified() {
    // Nothing here can be edited, so it never reports a change.
    return false;
  }

  @Override
  public void apply() {
    // Applying writes no mappings; it only refreshes the settings page's views that depend on the
    // language.
    myPanel.updateLanguageDependentViews(myProject);
  }

  @Override
  public void reset() {
  }
}
