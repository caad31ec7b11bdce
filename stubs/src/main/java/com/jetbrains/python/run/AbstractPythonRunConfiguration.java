// Stand-in for the IDE's Python plug-in: base of Python run configurations: the common settings, stored as options
// (INTERPRETER_OPTIONS, SDK_HOME, WORKING_DIRECTORY, PARENT_ENVS), <envs><env name= value=/></envs>, the run's path mappings and the
// settings of the registered run configuration extensions.
package com.jetbrains.python.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.WriteExternalException;
import com.jetbrains.python.sdk.PythonSdkType;
import org.jdom.Element;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractPythonRunConfiguration<T extends AbstractPythonRunConfiguration<?>> extends RunConfigurationBase<T>
  implements AbstractPythonRunConfigurationParams, CommandLinePatcher {
  private String myInterpreterOptions = "";
  private String myWorkingDirectory = "";
  private String mySdkHome = "";
  private Map<String, String> myEnvs = new LinkedHashMap<>();
  private boolean myPassParentEnvs = true;
  private com.intellij.util.PathMappingSettings myMappingSettings;

  protected AbstractPythonRunConfiguration(Project project, ConfigurationFactory factory) { super(project, factory, ""); }

  protected abstract SettingsEditor<T> createConfigurationEditor();

  @Override
  public SettingsEditor<T> getConfigurationEditor() { return createConfigurationEditor(); }

  @Override public String getInterpreterOptions() { return myInterpreterOptions; }
  @Override public void setInterpreterOptions(String interpreterOptions) { myInterpreterOptions = interpreterOptions == null ? "" : interpreterOptions; }
  @Override public String getWorkingDirectory() { return myWorkingDirectory; }
  @Override public void setWorkingDirectory(String workingDirectory) { myWorkingDirectory = workingDirectory == null ? "" : workingDirectory; }
  @Override public String getSdkHome() { return mySdkHome; }
  @Override public void setSdkHome(String sdkHome) { mySdkHome = sdkHome == null ? "" : sdkHome; }
  @Override public Map<String, String> getEnvs() { return myEnvs; }
  @Override public void setEnvs(Map<String, String> envs) { myEnvs = new LinkedHashMap<>(envs); }
  @Override public boolean isPassParentEnvs() { return myPassParentEnvs; }
  @Override public void setPassParentEnvs(boolean passParentEnvs) { myPassParentEnvs = passParentEnvs; }

  /** The module the run belongs to (in this host, the project's one module). */
  public Module getModule() {
    Module[] modules = ModuleManager.getInstance(getProject()).getModules();
    return modules.length == 0 ? null : modules[0];
  }

  /** The working folder; the project's folder when none is set. */
  public String getWorkingDirectorySafe() { return myWorkingDirectory.isEmpty() ? getProject().getBasePath() : myWorkingDirectory; }

  /** The interpreter to run: the one set, else the module's. */
  public String getSdkHomePath() { return mySdkHome.isEmpty() ? PythonSdkType.findPythonSdk(getModule()).getHomePath() : mySdkHome; }

  @Override
  public void readExternal(Element element) throws InvalidDataException {
    super.readExternal(element);
    // Only these settings are read and written here; the plug-in also keeps the module and whether
    // the module's SDK is used.
    setInterpreterOptions(JDOMExternalizerUtil.readField(element, "INTERPRETER_OPTIONS", ""));
    setSdkHome(JDOMExternalizerUtil.readField(element, "SDK_HOME", ""));
    setWorkingDirectory(JDOMExternalizerUtil.readField(element, "WORKING_DIRECTORY", ""));
    myPassParentEnvs = Boolean.parseBoolean(JDOMExternalizerUtil.readField(element, "PARENT_ENVS", "true"));
    myEnvs = new LinkedHashMap<>();
    Element envs = element.getChild("envs");
    if (envs != null) for (Object env : envs.getChildren("env")) myEnvs.put(((Element)env).getAttributeValue("name"), ((Element)env).getAttributeValue("value"));
    Element mappings = element.getChild("PathMappingSettings");
    myMappingSettings = null;
    if (mappings != null) {
      myMappingSettings = new com.intellij.util.PathMappingSettings();
      for (Object mapping : mappings.getChildren("mapping")) {
        myMappingSettings.add(new com.intellij.util.PathMappingSettings.PathMapping(((Element)mapping).getAttributeValue("local-root"),
                                                                                   ((Element)mapping).getAttributeValue("remote-root")));
      }
    }
    PythonRunConfigurationExtension.readAll(this, element);
  }

  @Override
  public void writeExternal(Element element) throws WriteExternalException {
    super.writeExternal(element);
    JDOMExternalizerUtil.writeField(element, "INTERPRETER_OPTIONS", myInterpreterOptions);
    JDOMExternalizerUtil.writeField(element, "PARENT_ENVS", String.valueOf(myPassParentEnvs));
    Element envs = new Element("envs");
    for (Map.Entry<String, String> env : myEnvs.entrySet()) envs.addContent(new Element("env").setAttribute("name", env.getKey()).setAttribute("value", env.getValue()));
    element.addContent(envs);
    JDOMExternalizerUtil.writeField(element, "SDK_HOME", mySdkHome);
    JDOMExternalizerUtil.writeField(element, "WORKING_DIRECTORY", myWorkingDirectory);
    if (myMappingSettings != null) {
      Element mappings = new Element("PathMappingSettings");
      for (com.intellij.util.PathMappingSettings.PathMapping mapping : myMappingSettings.getPathMappings()) {
        mappings.addContent(new Element("mapping").setAttribute("local-root", mapping.getLocalRoot()).setAttribute("remote-root", mapping.getRemoteRoot()));
      }
      element.addContent(mappings);
    }
    PythonRunConfigurationExtension.writeAll(this, element);
  }

  /** The run's own path mappings (<PathMappingSettings><mapping local-root= remote-root=/>), or null. */
  public com.intellij.util.PathMappingSettings getMappingSettings() { return myMappingSettings; }

  /** The SDK of the run: the SDK table's of the interpreter set, else the module's. */
  public com.intellij.openapi.projectRoots.Sdk getSdk() {
    return mySdkHome.isEmpty() ? PythonSdkType.findPythonSdk(getModule()) : PythonSdkType.findSdkByPath(mySdkHome);
  }

  /** Adds what the configuration itself asks of a run's command line: nothing beyond what its state puts there. */
  @Override
  public void patchCommandLine(com.intellij.execution.configurations.GeneralCommandLine commandLine) { }

  /** Copies the common settings from one holder to another (a configuration and its editor's form). */
  public static void copyParams(AbstractPythonRunConfigurationParams source, AbstractPythonRunConfigurationParams target) {
    target.setInterpreterOptions(source.getInterpreterOptions());
    target.setWorkingDirectory(source.getWorkingDirectory());
    target.setSdkHome(source.getSdkHome());
    target.setEnvs(source.getEnvs());
    target.setPassParentEnvs(source.isPassParentEnvs());
  }

  @Override
  public RunConfiguration clone() {
    AbstractPythonRunConfiguration<?> clone = (AbstractPythonRunConfiguration<?>)super.clone();
    clone.myEnvs = new LinkedHashMap<>(myEnvs);
    return clone;
  }
}
