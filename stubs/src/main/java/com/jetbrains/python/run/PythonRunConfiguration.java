// Stand-in for the IDE's Python plug-in: the Python script run configuration: the interpreter (with its options) runs the script
// (option SCRIPT_NAME) with its parameters (PARAMETERS), in the working folder with the environment.
package com.jetbrains.python.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.WriteExternalException;
import org.jdom.Element;

public class PythonRunConfiguration extends AbstractPythonRunConfiguration<PythonRunConfiguration> {
  private String myScriptName = "";
  private String myScriptParameters = "";

  public PythonRunConfiguration(Project project, ConfigurationFactory factory) { super(project, factory); }

  public String getScriptName() { return myScriptName; }
  public String getScriptParameters() { return myScriptParameters; }

  /** The settings form of this stand-in: none (no job edits the settings through a form). */
  @Override
  protected SettingsEditor<PythonRunConfiguration> createConfigurationEditor() { return null; }

  @Override
  public RunProfileState getState(Executor executor, ExecutionEnvironment environment) throws ExecutionException {
    return new PythonCommandLineState(this, environment) {
      @Override
      public GeneralCommandLine generateCommandLine() {
        GeneralCommandLine line = new GeneralCommandLine(getSdkHomePath());
        createStandardGroups(line);
        com.intellij.execution.configurations.ParamsGroup options = line.getParametersList().getParamsGroup(GROUP_EXE_OPTIONS);
        for (String option : getInterpreterOptions().trim().split("\\s+")) if (!option.isEmpty()) options.addParameter(option);
        com.intellij.execution.configurations.ParamsGroup script = line.getParametersList().getParamsGroup(GROUP_SCRIPT);
        script.addParameter(myScriptName);
        // Parameters and options split on blanks only, so a quoted one with spaces breaks apart;
        // the plug-in keeps quotes together.
        for (String parameter : myScriptParameters.trim().split("\\s+")) if (!parameter.isEmpty()) script.addParameter(parameter);
        line.withEnvironment(getEnvs());
        if (!isPassParentEnvs()) line.withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.NONE);
        line.withWorkDirectory(getWorkingDirectorySafe());
        return line;
      }
    };
  }

  @Override
  public void readExternal(Element element) throws InvalidDataException {
    super.readExternal(element);
    myScriptName = JDOMExternalizerUtil.readField(element, "SCRIPT_NAME", "");
    myScriptParameters = JDOMExternalizerUtil.readField(element, "PARAMETERS", "");
  }

  @Override
  public void writeExternal(Element element) throws WriteExternalException {
    super.writeExternal(element);
    JDOMExternalizerUtil.writeField(element, "SCRIPT_NAME", myScriptName);
    JDOMExternalizerUtil.writeField(element, "PARAMETERS", myScriptParameters);
  }
}
