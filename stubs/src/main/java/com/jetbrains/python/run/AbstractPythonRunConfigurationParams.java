// Stand-in for the IDE's Python plug-in: the settings every Python run has (interpreter, its options, working folder, environment).
package com.jetbrains.python.run;

import java.util.Map;

public interface AbstractPythonRunConfigurationParams {
  String getInterpreterOptions();
  void setInterpreterOptions(String interpreterOptions);

  String getWorkingDirectory();
  void setWorkingDirectory(String workingDirectory);

  /** The interpreter's path; empty for the module's interpreter. */
  String getSdkHome();
  void setSdkHome(String sdkHome);

  Map<String, String> getEnvs();
  void setEnvs(Map<String, String> envs);

  boolean isPassParentEnvs();
  void setPassParentEnvs(boolean passParentEnvs);
}
