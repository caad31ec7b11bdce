/*
 * Builds React projects in the new-project wizard by running the create-react-app npm package
 * through the shared npm-generator base class. The wizard peer adds a "Scripts version" text field
 * and stores its value in the settings under SCRIPTS_VERSION. The three-argument generatorArgs
 * reads that value back and turns it into command-line arguments. After install, the generator
 * adds a debug run configuration and an npm "start" configuration. It also excludes the build
 * folder and switches the project's JavaScript language level to JSX.
 */
package com.intellij.lang.javascript.frameworks.react;

import com.intellij.execution.filters.Filter;
import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.javascript.CreateRunConfigurationUtil;
import com.intellij.javascript.nodejs.packages.NodePackageUtil;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.lang.javascript.boilerplate.NpmPackageProjectGenerator;
import com.intellij.lang.javascript.boilerplate.NpxPackageDescriptor;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.settings.JSRootConfiguration;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.impl.ContentEntryImpl;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.WebProjectGenerator;
import com.intellij.ui.TextFieldWithHistory;
import com.intellij.ui.TextFieldWithStoredHistory;
import com.intellij.util.ArrayUtil;
import com.intellij.util.PathUtil;
import com.intellij.util.ui.UIUtil;

import icons.JavaScriptLanguageIcons;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class ReactCreateAppProjectGenerator extends NpmPackageProjectGenerator {
  /**
   * Key that carries the peer's scripts-version text from getSettings to the three-argument
   * generatorArgs.
   */
  private static final Key<String> SCRIPTS_VERSION = Key.create("create.react.app.scripts.version");
  private static final String PACKAGE_NAME = "create-react-app";

  @Override
  @NotNull
  protected Runnable postInstall(@NotNull final Project project, @NotNull final VirtualFile baseDir, File workingDirectory) {
    return () -> ApplicationManager.getApplication().executeOnPooledThread(() -> {
      super.postInstall(project, baseDir, workingDirectory).run();
      CreateRunConfigurationUtil.debugConfiguration(project, 3000);
      CreateRunConfigurationUtil.npmConfiguration(project, "start");
    });
  }

  @Override
  @Nls
  @NotNull
  public String getName() {
    return "React App";
  }

  @Override
  public String getDescription() {
    return "<a href=\"https://github.com/facebookincubator/create-react-app\">Create React App</a> is a new officially supported way to create single-page React applications. It offers a modern build setup with no configuration.";
  }

  @Override
  @NotNull
  protected Filter[] filters(@NotNull Project project, @NotNull VirtualFile baseDir) {
    return Filter.EMPTY_ARRAY;
  }

  @Override
  @NotNull
  protected String executable(@NotNull NodePackage pkg) {
    // Runs the package's index.js directly, resolved inside the package directory with the
    // platform's separator.
    return pkg.getSystemDependentPath() + File.separator + "index.js";
  }

  @Override
  @NotNull
  protected String[] generatorArgs(@NotNull Project project, @NotNull VirtualFile baseDir) {
    // Returns no arguments here; the real arguments come from the overload that also receives the
    // wizard settings.
    return ArrayUtil.EMPTY_STRING_ARRAY;
  }

  @Override
  @NotNull
  protected String[] generatorArgs(@NotNull Project project, @NotNull VirtualFile baseDir, @NotNull Settings settings) {
    // When generating in a temporary location, the project folder's name is passed; otherwise "."
    // targets the working directory. For example, with no temp generation and version "1.0.0", the
    // result is [".", "--scripts-version", "1.0.0"].
    String[] result = new String[]{generateInTemp() ? baseDir.getName() : "."};
    String version = settings.getUserData(SCRIPTS_VERSION);
    // A null, empty or whitespace-only version adds no flag, so the package's default scripts are
    // used.
    if (!StringUtil.isEmptyOrSpaces(version)) {
      result = ArrayUtil.mergeArrays(result, new String[]{"--scripts-version", version});
    }
    return result;
  }

  @Override
  protected void customizeModule(@NotNull VirtualFile baseDir, ContentEntry entry) {
    entry.addExcludeFolder(baseDir.getUrl() + "/build");
    // The cast requires the entry to be a ContentEntryImpl, since that is how the project is
    // reached from the entry.
    Project project = ((ContentEntryImpl)entry).getRootModel().getProject();
    JSRootConfiguration.getInstance(project).storeLanguageLevelAndUpdateCaches(JSLanguageLevel.JSX);
  }

  @Override
  protected String validateProjectPath(@NotNull String projectPath) {
    // The last path segment must be a valid npm package name, because it becomes the app's name;
    // the base check runs only when this one passes.
    String error = NodePackageUtil.validateNpmPackageName(PathUtil.getFileName(projectPath));

    return error != null ? error : super.validateProjectPath(projectPath);
  }

  @NotNull
  @Override
  protected String packageName() {
    return PACKAGE_NAME;
  }

  @NotNull
  @Override
  protected String presentablePackageName() {
    // The ampersand marks the mnemonic character for the label.
    return "create-react-&app:";
  }

  @NotNull
  @Override
  protected List<NpxPackageDescriptor.NpxCommand> getNpxCommands() {
    return Collections.
      singletonList(new NpxPackageDescriptor.NpxCommand(PACKAGE_NAME, PACKAGE_NAME));
  }

  @Override
  public Icon getIcon() {
    return JavaScriptLanguageIcons.Logos.Jsx_16;
  }

  @Override
  @NotNull
  public WebProjectGenerator.GeneratorPeer<Settings> createPeer() {
    return new NpmPackageProjectGenerator.NpmPackageGeneratorPeer() {
      // Stays null until createPanel runs; buildUI and getSettings both use it.
      private TextFieldWithHistory scriptsVersion;

      @Override
      protected JPanel createPanel() {
        final JPanel panel = super.createPanel();

        scriptsVersion = new TextFieldWithStoredHistory("create.react.app.scripts.version");
        final LabeledComponent<TextFieldWithHistory> component =
          LabeledComponent.create(scriptsVersion, "Scripts &version");
        component.setLabelLocation(BorderLayout.WEST);
        // Anchors the label to the panel's first component, which assumes the base panel has at
        // least one child.
        component.setAnchor((JComponent)panel.getComponent(0));

        panel.add(component);
        return panel;
      }

      @Override
      public void buildUI(@NotNull SettingsStep settingsStep) {
        super.buildUI(settingsStep);
        settingsStep.addSettingsField(UIUtil.replaceMnemonicAmpersand("Scripts &version"), scriptsVersion);
      }

      @NotNull
      @Override
      public Settings getSettings() {
        final Settings settings = super.getSettings();

        String version = scriptsVersion.getText();
        // The text is stored even when blank; generatorArgs then ignores it.
        settings.putUserData(SCRIPTS_VERSION, version);

        if (!StringUtil.isEmptyOrSpaces(version)) {
          // Only non-blank versions go into the stored history, so empty entries never appear
          // among the suggestions.
          scriptsVersion.addCurrentTextToHistory();
        }

        return settings;
      }
    };
  }
}
