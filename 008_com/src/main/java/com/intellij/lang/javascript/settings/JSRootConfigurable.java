/*
 * Settings page for JavaScript that covers the language level, type-based completion, Flow
 * settings, and the var-name and overrides completion flags. The panel is created lazily by
 * getMainPanel (called from createComponent) and is dropped in disposeUIResources, and isModified,
 * apply, reset and enableSearch all dereference it. reset copies stored values into the panel,
 * isModified compares the two, and apply writes them back. Flow settings are validated first, so a
 * ConfigurationException stops the rest of apply from running.
 */
package com.intellij.lang.javascript.settings;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.flow.FlowJSServerManager;
import com.intellij.lang.javascript.flow.FlowJSServerService;
import com.intellij.lang.javascript.flow.FlowJSSettings;
import com.intellij.lang.javascript.flow.FlowJSSettingsManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSRootConfigurable implements SearchableConfigurable {
  public static final String ID = "Settings.JavaScript";

  private final JSRootConfiguration myRootConfiguration;
  private final Project myProject;
  /**
   * Null until getMainPanel runs and again after disposeUIResources.
   */
  private JSRootConfigurationPanel myMainPanel;

  public JSRootConfigurable(@NotNull Project project) {
    myRootConfiguration = JSRootConfiguration.getInstance(project);
    myProject = project;
  }

  @Nls
  @Override
  public String getDisplayName() {
    return JSBundle.message("settings.javascript.root.configurable.name");
  }

  @Override
  public String getHelpTopic() {
    return getId();
  }

  @Override
  public JComponent createComponent() {
    return getMainPanel();
  }

  @Override
  public boolean isModified() {
    // A null stored level means none was saved; the page then counts as modified only if the panel
    // differs from DEFAULT, which is what reset shows in that case.
    JSLanguageLevel storedLanguageLevel = myRootConfiguration.getStoredLanguageLevel();
    JSLanguageLevel panelLanguageLevel = myMainPanel.getLanguageLevel();
    return (storedLanguageLevel == null && !panelLanguageLevel.equals(JSLanguageLevel.DEFAULT))
           || (storedLanguageLevel != null && !panelLanguageLevel.equals(storedLanguageLevel))
           || (myRootConfiguration.isOnlyTypeBasedCompletion() != myMainPanel.getOnlyTypeBasedCompletion())
           || !myMainPanel.getFlowPanel()
             .getFlowSettings()
             .equals(FlowJSSettingsManager.getInstance(myProject).getRawSettings())
           || JSApplicationSettings.getInstance().isUseVarNamesCompletion() != myMainPanel.getVarNamesCompletion()
           || JSApplicationSettings.getInstance().isUseOverridesCompletion() != myMainPanel.getOverridesCompletion()
      ;
  }

  @Override
  public void apply() throws ConfigurationException {
    final JSLanguageLevel newLanguageLevel = myMainPanel.getLanguageLevel();
    // Flow settings go first: if they throw, the language level and completion flags below are not
    // stored.
    applyFlowSettings(newLanguageLevel);

    myRootConfiguration.storeLanguageLevelAndUpdateCaches(newLanguageLevel);
    myRootConfiguration.storeOnlyTypeBasedCompletion(myMainPanel.getOnlyTypeBasedCompletion());
    JSApplicationSettings.getInstance().setUseVarNamesCompletion(myMainPanel.getVarNamesCompletion());
    JSApplicationSettings.getInstance().setUseOverridesCompletion(myMainPanel.getOverridesCompletion());
  }

  private void applyFlowSettings(JSLanguageLevel newLanguageLevel) throws ConfigurationException {
    final FlowJSSettings settings = myMainPanel.getFlowPanel().getFlowSettings();
    // For the default project the settings are stored as-is, with no server check, server shutdown
    // or analyzer restart.
    if (myProject.isDefault()) {
      FlowJSSettingsManager.getInstance(myProject).setRawSettings(settings);
      return;
    }
    final FlowJSSettings oldSettings = FlowJSSettingsManager.getInstance(myProject).getRawSettings();
    // The server availability check runs only for the Flow language level with a resolved
    // executable and type checking turned on.
    boolean serviceEnabled = newLanguageLevel == JSLanguageLevel.FLOW && settings.getFlowExecutable() != null && settings.isTypeCheckingEnabled();
    if (serviceEnabled) {
      final String errorMessage = FlowJSServerService.isFlowServerAvailable(settings.getFlowExecutable(), myProject);
      if (errorMessage != null) {
        throw new ConfigurationException(JSBundle.message("js.flow.enable.flow.service.error.message", errorMessage));
      }
    }
    // Compares against getLanguageLevel before the new level is stored at the end of apply. For
    // example, changing the executable path while staying on Flow makes this false, so every
    // running server is terminated.
    boolean mayKeepRunningServer = newLanguageLevel == JSLanguageLevel.FLOW &&
                                   newLanguageLevel == myRootConfiguration.getLanguageLevel() &&
                                   StringUtil.equals(oldSettings.getFlowExecutablePath(), settings.getFlowExecutablePath()) &&
                                   oldSettings.isTypeCheckingEnabled() == settings.isTypeCheckingEnabled();

    // The new raw settings are stored and any servers are terminated inside a single write action.
    WriteAction.run(() -> {
      FlowJSSettingsManager.getInstance(myProject).setRawSettings(settings);
      if (!mayKeepRunningServer) {
        for (FlowJSServerService service : FlowJSServerManager.getInstance(myProject).getAllServers()) {
          service.terminateStartedProcess(true);
        }
      }
    });
    // The analyzer restarts when switching into or out of Flow; getLanguageLevel still returns the
    // old level at this point.
    if (newLanguageLevel == JSLanguageLevel.FLOW || myRootConfiguration.getLanguageLevel() == JSLanguageLevel.FLOW) {
      DaemonCodeAnalyzer.getInstance(myProject).restart();
    }
  }

  @Override
  public void reset() {
    JSLanguageLevel storedLanguageLevel = myRootConfiguration.getStoredLanguageLevel();
    // Shows DEFAULT when nothing is stored, matching the null case in isModified so a fresh page
    // is not reported as modified.
    if (storedLanguageLevel == null) {
      storedLanguageLevel = JSLanguageLevel.DEFAULT;
    }
    myMainPanel.setLanguageLevel(storedLanguageLevel);
    boolean simplerCompletion = myRootConfiguration.isOnlyTypeBasedCompletion();
    myMainPanel.setOnlyTypeBasedCompletion(simplerCompletion);
    FlowJSSettings settings = FlowJSSettingsManager.getInstance(myProject).getRawSettings();
    myMainPanel.getFlowPanel().setFlowSettings(settings);
    myMainPanel.setVarNamesCompletion(JSApplicationSettings.getInstance().isUseVarNamesCompletion());
    myMainPanel.setOverridesCompletion(JSApplicationSettings.getInstance().isUseOverridesCompletion());
  }

  @Override
  public void disposeUIResources() {
    // The next getMainPanel call builds a fresh panel.
    myMainPanel = null;
  }

  @NotNull
  public JPanel getMainPanel() {
    if (myMainPanel == null) {
      myMainPanel = new JSRootConfigurationPanel(myProject);
    }
    return myMainPanel.getPanel();
  }

  @Override
  @NotNull
  public String getId() {
    return ID;
  }

  @Nullable
  @Override
  public Runnable enableSearch(final String option) {
    // The runnable opens the language version popup only when the search option contains "flow" in
    // any letter case and the panel is currently showing.
    return () -> {
      if (option != null && StringUtil.containsIgnoreCase(option, "flow")) {
        if (myMainPanel.getPanel().isShowing()) {
          myMainPanel.myJSLanguageVersion.showPopup();
        }
      }
    };
  }
}
