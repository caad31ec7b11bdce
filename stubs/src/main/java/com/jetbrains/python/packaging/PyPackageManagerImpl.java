// Stand-in for the IDE's Python plug-in: the package manager that asks the interpreter through the packaging helper
// (helpers/packaging_tool.py: "list" prints NAME<TAB>VERSION lines) run with the SDK's interpreter.
package com.jetbrains.python.packaging;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.PythonHelpersLocator;

import java.util.ArrayList;
import java.util.List;

public class PyPackageManagerImpl extends PyPackageManager {
  protected static final String PACKAGING_TOOL = "packaging_tool.py";
  private final Sdk mySdk;

  public PyPackageManagerImpl(Sdk sdk) {
    super(sdk);
    mySdk = sdk;
    subscribeToLocalChanges();
  }

  public Sdk getSdk() { return mySdk; }

  /** Watches the local interpreter's packages for changes (this host reads them anew each time). */
  protected void subscribeToLocalChanges() { }

  /** The path of a helper for the interpreter, or null when there is none. */
  protected String getHelperPath(String helper) { return PythonHelpersLocator.getHelperPath(helper); }

  /** Runs the helper with the arguments by the SDK's interpreter and waits for its output. */
  protected ProcessOutput getPythonProcessOutput(String helperPath, List<String> args, boolean askForSudo, boolean showProgress,
                                                 String workingDir) throws ExecutionException {
    // askForSudo and showProgress are ignored, so there is no elevation and no progress, unlike
    // the plug-in.
    List<String> command = new ArrayList<>(List.of(mySdk.getHomePath(), helperPath));
    command.addAll(args);
    GeneralCommandLine commandLine = new GeneralCommandLine(command);
    if (workingDir != null) commandLine.withWorkDirectory(workingDir);
    return new CapturingProcessHandler(commandLine).runProcess();
  }

  /** The installed packages, as the packaging helper lists them; null when it could not run. */
  @Override
  public List<PyPackage> getPackages() {
    try {
      // This refreshes on every call, while the plug-in's manager returns its cache here.
      return refreshAndGetPackages();
    }
    catch (ExecutionException e) {
      return null;
    }
  }

  public List<PyPackage> refreshAndGetPackages() throws ExecutionException {
    String helperPath = getHelperPath(PACKAGING_TOOL);
    if (helperPath == null) throw new ExecutionException("Cannot find the packaging helper of " + mySdk.getName());
    List<String> args = List.of("list");
    ProcessOutput output = getPythonProcessOutput(helperPath, args, false, false, null);
    if (output.getExitCode() != 0) throw new PyExecutionException("The packaging helper failed", helperPath, args, output);
    List<PyPackage> packages = new ArrayList<>();
    for (String line : output.getStdoutLines()) {
      String[] fields = line.split("\t");
      if (fields.length >= 2) packages.add(new PyPackage(fields[0].trim(), fields[1].trim()));
    }
    return packages;
  }
}
