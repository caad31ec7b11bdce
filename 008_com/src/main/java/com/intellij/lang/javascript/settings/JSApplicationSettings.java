/*
 * Reads and writes JavaScript and TypeScript completion and auto-import flags held in
 * PropertiesComponent; the class keeps no state of its own. The var-names, overrides and
 * auto-import flags use the application-wide store, while the TypeScript import options use the
 * per-project store. The "Effective" methods combine the application-wide TypeScript auto-import
 * switch with a project flag and return false when no project is given. The deprecated keys are
 * only read here; nothing in this class writes them.
 */
package com.intellij.lang.javascript.settings;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Obtained as an application service through getInstance.
 */
public class JSApplicationSettings {
  @Deprecated
  private static final String TS_NODE_MODULES_RESOLUTION_PROPERTY = "typescript.use.directory.import.node";
  @Deprecated
  private static final String MERGE_IMPORTS = "typescript.merge.auto.import";
  @Deprecated
  private static final String USE_CONFIG = "typescript.use.config.auto.import";

  private static final String USE_TYPESCRIPT_AUTO_IMPORT_PROPERTY = "typescript.show.auto.import";
  private static final String USE_JAVASCRIPT_AUTO_IMPORT_PROPERTY = "es6.show.auto.import";

  private static final String USE_JAVASCRIPT_VAR_NAMES_COMPLETION = "js.var.names.completion";
  private static final String USE_JAVASCRIPT_OVERRIDES_COMPLETION = "js.overrides.completion";


  /**
   * Per-project keys, read and written through PropertiesComponent.getInstance(project).
   */
  private static final String TS_ADD_IMPORTS_ON_THE_FLY_PROPERTY = "typescript.add.unambiguous.imports.on.the.fly";
  private static final String TS_ADD_IMPORTS_ON_COMPLETION_PROPERTY = "typescript.add.imports.on.the.completion";
  private static final String TS_SHOW_IMPORT_POPUP_PROPERTY = "typescript.show.imports.popup";

  /**
   * Each default is used both when reading and when passed to the three-argument setValue, so
   * reads and writes agree on the fallback.
   */
  private static final boolean TS_ADD_IMPORTS_ON_THE_FLY_DEFAULT_VALUE = false;
  private static final boolean TS_ADD_IMPORTS_ON_COMPLETION_DEFAULT_VALUE = true;
  private static final boolean TS_SHOW_IMPORT_POPUP_DEFAULT_VALUE = true;

  public static JSApplicationSettings getInstance() {
    return (ServiceManager.getService(JSApplicationSettings.class));
  }

  /**
   * Returns false until a value has been stored.
   */
  public boolean isUseVarNamesCompletion() {
    return PropertiesComponent.getInstance().getBoolean(USE_JAVASCRIPT_VAR_NAMES_COMPLETION, false);
  }

  public void setUseVarNamesCompletion(boolean use) {
    // Stored as the string "true" or "false", so a value is written for either choice.
    PropertiesComponent.getInstance().setValue(USE_JAVASCRIPT_VAR_NAMES_COMPLETION, Boolean.toString(use));
  }

  public boolean isUseOverridesCompletion() {
    return PropertiesComponent.getInstance().getBoolean(USE_JAVASCRIPT_OVERRIDES_COMPLETION, true);
  }

  public void setUseOverridesCompletion(boolean use) {
    PropertiesComponent.getInstance().setValue(USE_JAVASCRIPT_OVERRIDES_COMPLETION, Boolean.toString(use));
  }

  /**
   * Both auto-import switches default to true when unset.
   */
  public boolean isUseTypeScriptAutoImport() {
    return PropertiesComponent.getInstance().getBoolean(USE_TYPESCRIPT_AUTO_IMPORT_PROPERTY, true);
  }

  public boolean isUseJavaScriptAutoImport() {
    return PropertiesComponent.getInstance().getBoolean(USE_JAVASCRIPT_AUTO_IMPORT_PROPERTY, true);
  }

  public void setUseTypeScriptAutoImport(boolean show) {
    PropertiesComponent.getInstance().setValue(USE_TYPESCRIPT_AUTO_IMPORT_PROPERTY, Boolean.toString(show));
  }

  public void setUseJavaScriptAutoImport(boolean show) {
    PropertiesComponent.getInstance().setValue(USE_JAVASCRIPT_AUTO_IMPORT_PROPERTY, Boolean.toString(show));
  }

  /**
   * Defaults to false, so on-the-fly imports stay off until explicitly enabled for the project.
   */
  public boolean hasTSUnambiguousImportsOnTheFly(@NotNull Project project) {
    return PropertiesComponent.getInstance(project).getBoolean(TS_ADD_IMPORTS_ON_THE_FLY_PROPERTY, TS_ADD_IMPORTS_ON_THE_FLY_DEFAULT_VALUE);
  }

  public boolean hasTSImportCompletion(@NotNull Project project) {
    return PropertiesComponent.getInstance(project).getBoolean(TS_ADD_IMPORTS_ON_COMPLETION_PROPERTY, TS_ADD_IMPORTS_ON_COMPLETION_DEFAULT_VALUE);
  }

  public void setTSImportCompletion(@NotNull Project project, boolean value) {
    PropertiesComponent.getInstance(project).setValue(TS_ADD_IMPORTS_ON_COMPLETION_PROPERTY, value, TS_ADD_IMPORTS_ON_COMPLETION_DEFAULT_VALUE);
  }

  public boolean showTSImportPopup(@NotNull Project project) {
    return PropertiesComponent.getInstance(project).getBoolean(TS_SHOW_IMPORT_POPUP_PROPERTY, TS_SHOW_IMPORT_POPUP_DEFAULT_VALUE);
  }

  public void setShowTSImportPopup(@NotNull Project project, boolean value) {
    PropertiesComponent.getInstance(project).setValue(TS_SHOW_IMPORT_POPUP_PROPERTY, value, TS_SHOW_IMPORT_POPUP_DEFAULT_VALUE);
  }

  public void setTSAddUnambiguousImportsOnTheFly(@NotNull Project project, boolean value) {
    PropertiesComponent.getInstance(project)
      .setValue(TS_ADD_IMPORTS_ON_THE_FLY_PROPERTY, value, TS_ADD_IMPORTS_ON_THE_FLY_DEFAULT_VALUE);
  }

  /**
   * For example, with the global TypeScript auto-import left at its default true and the project
   * flag unset (true), the result is true; turning the global switch off makes it false whatever
   * the project flag says.
   */
  public boolean hasTSImportCompletionEffective(@Nullable Project project) {
    if (project == null) {
      return false;
    }
    return isUseTypeScriptAutoImport()
           && hasTSImportCompletion(project);
  }

  /**
   * Uses the same global gate, but the project default is false, so the result stays false until
   * the project flag is set.
   */
  public boolean haTSUnambiguousImportsOnTheFlyEffective(@Nullable Project project) {
    if (project == null) {
      return false;
    }
    return isUseTypeScriptAutoImport()
           && hasTSUnambiguousImportsOnTheFly(project);
  }

  public boolean showTSImportPopupEffective(@Nullable Project project) {
    if (project == null) {
      return false;
    }
    return isUseTypeScriptAutoImport()
           && showTSImportPopup(project);
  }

  /**
   * Deprecated readers for the keys above; no setters for them exist in this class.
   */
  @Deprecated
  public boolean isMergeImports() {
    return PropertiesComponent.getInstance().getBoolean(MERGE_IMPORTS, true);
  }

  @Deprecated
  public boolean isUseAbsoluteConfigPath() {
    return PropertiesComponent.getInstance().getBoolean(USE_CONFIG, false);
  }

  @Deprecated
  public boolean isUseNodeModulesResolutionImports() {
    return PropertiesComponent.getInstance().getBoolean(TS_NODE_MODULES_RESOLUTION_PROPERTY, false);
  }
}
