package com.intellij.lang.typescript.compiler;

import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * The project's TypeScript compiler settings: whether type errors, completion and parameter info come from the TypeScript language
 * service, which typescript package it runs on (the bundled one, or the folder given, else the project's), the node interpreter,
 * the default compiler options and the deprecated "main file"/"out directory" options.
 */
@State(name = "TypeScriptCompiler", storages = @Storage("misc.xml"))
public class TypeScriptCompilerSettings implements PersistentStateComponent<TypeScriptCompilerSettings.SettingsState> {
  /** The files of a typescript package's lib folder the language service loads, any one of which marks that folder. */
  public static final String[] TYPESCRIPT_SERVICE_FILES = {"typescript.js", "tsserverlibrary.js", "typescriptServices.js"};
  /** The compiler options that name a config (the project file), so a compile with them is a compile of that config. */
  public static final String[] CONFIG_PARAMS = {"-p", "--project"};

  /** Where the typescript package comes from: the bundled one (beside the services' scripts), or the folder the settings name (else the
   *  project's own, in node_modules). */
  public enum TypeScriptCompilerVersionType {
    EMBEDDED, SERVICE_DIRECTORY
  }

  /** The settings as the project keeps them. */
  public static class SettingsState {
    /**
     * The service is off by default, while completion, parameter info and quick navigate below
     * default to on.
     */
    public boolean useService;
    public boolean useServiceForProjectsWithoutConfig = true;
    public boolean useServiceCompletion = true;
    public boolean useServiceParameterInfo = true;
    public boolean useServiceQuickNavigate = true;
    public boolean recompileOnChanges;
    public boolean showAllProjectErrors;
    /**
     * EMBEDDED by default; typeScriptServiceDirectory names the package used only with
     * SERVICE_DIRECTORY.
     */
    public TypeScriptCompilerVersionType versionType = TypeScriptCompilerVersionType.EMBEDDED;
    public String typeScriptServiceDirectory;
    public String nodeInterpreterRefName;
    public String defaultServiceOptions;
    public String scopeName;
    /**
     * Stored inverted: useDeprecatedSettings returns its negation, so the deprecated options apply
     * only once this is cleared.
     */
    public boolean useConfig = true;
    public String mainFilePath;
    public boolean hasOutDirectory;
    public String outDirectory;
  }

  private SettingsState myState = new SettingsState();

  public static TypeScriptCompilerSettings getSettings(Project project) {
    return ServiceManager.getService(project, TypeScriptCompilerSettings.class);
  }

  /** Whether the service takes files of the type: the TypeScript ones. */
  public static boolean acceptFileType(FileType type) {
    return TypeScriptUtil.TYPESCRIPT_FILE_TYPES.contains(type);
  }

  /** The path of the service's files in the folder, as the system writes paths. */
  public static String getOSDependTypeScriptServicesPathByDirectory(String directory) {
    // Converts separators only and appends no file name. On Windows "a/b" becomes "a\b".
    return FileUtil.toSystemDependentName(directory);
  }

  public boolean useService() {
    return myState.useService;
  }

  public boolean useServiceForProjectsWithoutConfig() {
    return myState.useServiceForProjectsWithoutConfig;
  }

  public boolean isUseServiceCompletion() {
    return myState.useServiceCompletion;
  }

  public boolean isUseServiceParameterInfo() {
    return myState.useServiceParameterInfo;
  }

  /** Whether quick navigate info (the declaration's one-line info) of TypeScript comes from the service first. */
  public boolean isUseServiceQuickNavigate() {
    return myState.useServiceQuickNavigate;
  }

  /** Whether a saved file is compiled again at once. */
  public boolean isRecompileOnChanges() {
    return myState.recompileOnChanges;
  }

  /** Whether the errors of all the project's files are shown, not only those of the open ones. */
  public boolean isShowAllProjectErrors() {
    return myState.showAllProjectErrors;
  }

  public TypeScriptCompilerVersionType getVersionType() {
    return myState.versionType;
  }

  /** The folder of the typescript package the service runs on where none is named: "typescript" beside the services' scripts. */
  public String getDefaultTypeScriptServiceDirectory() {
    // File joins with the system separator: starter directory D gives D/typescript.
    return new File(JSLanguageServiceUtil.getPluginStarterDirectory(), "typescript").getPath();
  }

  /** The typescript package the settings name (with the SERVICE_DIRECTORY version type), or null. */
  public String getTypeScriptServiceDirectory() {
    return myState.typeScriptServiceDirectory;
  }

  /** The node interpreter's reference name (null for the project's interpreter). */
  public String getNodeInterpreterRefName() {
    return myState.nodeInterpreterRefName;
  }

  /** The compiler options given to every compile, as on tsc's command line. */
  public String getDefaultServiceOptions() {
    return myState.defaultServiceOptions;
  }

  /** The name of the search scope whose files "compile all" compiles (null: the project's files). */
  public String getScopeName() {
    return myState.scopeName;
  }

  /** Whether the options of the deprecated settings (main file, out directory) are used instead of tsconfig.json files. */
  public boolean useDeprecatedSettings() {
    return !myState.useConfig;
  }

  /** Whether only the main file (and what it imports) is compiled, with the deprecated settings. */
  public boolean useMainFile() {
    // A main file path set while useConfig is true is ignored here.
    return useDeprecatedSettings() && myState.mainFilePath != null;
  }

  public String getMainFilePath() {
    return myState.mainFilePath;
  }

  public boolean isHasOutDirectory() {
    return myState.hasOutDirectory;
  }

  public String getOutDirectory() {
    return myState.outDirectory;
  }

  @Override
  public SettingsState getState() {
    // The live state is returned, so what the platform saves is what the getters read.
    return myState;
  }

  @Override
  public void loadState(@NotNull SettingsState state) {
    // The whole state is replaced, not merged field by field.
    myState = state;
  }
}
