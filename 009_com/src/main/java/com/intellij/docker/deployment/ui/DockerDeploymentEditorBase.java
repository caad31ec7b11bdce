/*
 * Base settings editor for Docker deployment configurations that refuses to save a configuration
 * that still names a JSON file, and supplies a command preview field whose text-to-arguments split
 * is fixed in advance. resetEditorFrom captures the JSON path. applyEditorTo raises a warning
 * carrying a fix action while that path is non-blank, and the fix opens the file in an editor and
 * clears the captured path. CommandPreviewField pairs an ExpandableTextField with
 * ExternalSplitter: setSplittedText records the joined text together with its known split, and the
 * splitter returns that split only for exactly that text.
 */
package com.intellij.docker.deployment.ui;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.execution.configurations.RuntimeConfigurationWarning;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.ui.components.fields.ExpandableTextField;
import com.intellij.util.Function;
import com.intellij.util.execution.ParametersListUtil;

import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DockerDeploymentEditorBase extends SettingsEditor<DockerDeploymentConfiguration> {

  @NotNull
  private final Project myProject;
  /**
   * Path captured at reset; while non-blank, apply is refused, and only the migration action
   * clears it.
   */
  @Nullable
  private String myUnsupportedJsonPath;

  public DockerDeploymentEditorBase(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  protected final Project getProject() {
    return myProject;
  }

  @Override
  protected void resetEditorFrom(@NotNull DockerDeploymentConfiguration configuration) {
    myUnsupportedJsonPath = configuration.getJSONFilePath();
  }

  @Override
  protected void applyEditorTo(@NotNull DockerDeploymentConfiguration configuration) throws ConfigurationException {
    // Because the warning is thrown before the setter, a non-blank path is never written back;
    // only null or blank reaches setJSONFilePath.
    if (!StringUtil.isEmptyOrSpaces(myUnsupportedJsonPath)) {
      throw new RuntimeConfigurationWarning(
        DockerBundle.getText("DockerDeploymentEditorBase.error.json.file.is.not.supported"),
        () -> migrateUnsupportedJSONFile(configuration));
    }
    configuration.setJSONFilePath(myUnsupportedJsonPath);
  }

  /**
   * If the file is not found nothing opens, yet the path is still cleared, so the next apply
   * succeeds and stores null.
   */
  private void migrateUnsupportedJSONFile(@NotNull DockerDeploymentConfiguration configuration) {
    Optional.ofNullable(configuration.getJSONFilePath())
      .map(FileUtil::toSystemDependentName)
      .map(LocalFileSystem.getInstance()::findFileByPath)
      .ifPresent(vFile -> FileEditorManager.getInstance(myProject).openFile(vFile, true));
    myUnsupportedJsonPath = null;
  }

  protected static class CommandPreviewField extends ExpandableTextField {

    private final ExternalSplitter mySplitter;

    public CommandPreviewField() {
      this(new ExternalSplitter());
    }

    public CommandPreviewField(ExternalSplitter splitter) {
      super(splitter, ParametersListUtil.DEFAULT_LINE_JOINER);
      mySplitter = splitter;
    }

    /**
     * setText is called only when the joined text differs from the last recorded one.
     */
    public void setSplittedText(@NotNull List<String> split) {
      String text = ParametersListUtil.DEFAULT_LINE_JOINER.fun(split);
      if (mySplitter.setTextAndCustomSplit(text, split)) {
        super.setText(text);
      }
    }

    /**
     * Serves as the field's parser: instead of parsing, it hands back the stored list, so the
     * expanded view shows exactly the list passed to setSplittedText.
     */
    static class ExternalSplitter implements Function<String, List<String>> {

      @Nullable
      private String myExpectedText;

      @Nullable
      private List<String> myExpectedSplit;

      public boolean setTextAndCustomSplit(@NotNull String expectedText,
                                           @NotNull List<String> expectedSplit) {
        // When the text is equal, the stored split is kept even if a different list is passed, and
        // false tells the caller to skip setText.
        boolean changed = !expectedText.equals(myExpectedText);
        if (changed) {
          myExpectedText = expectedText;
          myExpectedSplit = expectedSplit;
        }
        return changed;
      }

      @Override
      public List<String> fun(String text) {
        // Throws if asked to split before any text was recorded, or to split text other than the
        // last recorded one, so the field's text has to come through setSplittedText.
        if (myExpectedText == null) {
          throw new IllegalStateException("I am not ready to split anything");
        }
        if (!text.equals(myExpectedText)) {
          throw new IllegalStateException("Expected to split: " + myExpectedText + "\n\t, actually asked to split: " + text);
        }
        return myExpectedSplit;
      }
    }
  }
}
