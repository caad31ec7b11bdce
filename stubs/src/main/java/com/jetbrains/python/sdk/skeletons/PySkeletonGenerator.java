// Stand-in for the IDE's Python plug-in: runs the skeleton generator (helpers' generator3.py) with an SDK's interpreter: lists the
// binary modules ("-L") and writes the skeleton of one ("-d FOLDER NAME FILE") into the skeletons folder.
package com.jetbrains.python.sdk.skeletons;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.sdk.InvalidSdkException;
import com.jetbrains.python.sdk.PythonSdkType;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PySkeletonGenerator {
  protected static final Logger LOG = Logger.getInstance(PySkeletonGenerator.class);
  protected static final String GENERATOR3 = "generator3.py";
  private final String mySkeletonsPath;
  protected final Sdk mySdk;
  protected final String myCurrentFolder;

  public PySkeletonGenerator(String skeletonPath, Sdk pySdk, String currentFolder) {
    mySkeletonsPath = skeletonPath;
    mySdk = pySdk;
    myCurrentFolder = currentFolder;
  }

  public String getSkeletonsPath() { return mySkeletonsPath; }

  /** Called before the first run of the generator. */
  public void prepare() { }

  /** Called after the last skeleton was written. */
  public void finishSkeletonsGeneration() { }

  /** Copies the library sources of a remote interpreter into the local folder (a local interpreter's are at hand already). */
  public void downloadRemoteSources(String localSourcesPath) throws InvalidSdkException { }

  /** Deletes an outdated skeleton file; false (and a log line) when it could not be deleted. */
  public boolean deleteOrLog(File item) {
    boolean deleted = item.delete();
    if (!deleted) LOG.warn("Failed to delete skeleton file " + item.getAbsolutePath());
    return deleted;
  }

  /** The binary modules the interpreter can import: "NAME\tPATH\tMTIME" lines after the generator's version, up to END. */
  public ListBinariesResult listBinaries(Sdk sdk, String extraSysPath) throws InvalidSdkException {
    String homePath = sdk.getHomePath();
    List<String> command = new ArrayList<>(List.of(homePath, PythonHelpersLocator.getHelperPath(GENERATOR3), "-v", "-L"));
    if (extraSysPath != null && !extraSysPath.isEmpty()) command.addAll(List.of("-s", extraSysPath));
    ProcessOutput output = getProcessOutput(new File(homePath).getParent(), command.toArray(new String[0]), PythonSdkType.activateVirtualEnv(sdk), 60_000);
    if (output.getExitCode() != 0) throw new InvalidSdkException("failed to run " + GENERATOR3 + " for " + homePath + ": " + output.getStderr());
    List<String> lines = output.getStdoutLines();
    if (lines.isEmpty()) throw new InvalidSdkException("Empty output from " + GENERATOR3 + " for " + homePath);
    Map<String, PySkeletonRefresher.PyBinaryItem> modules = new LinkedHashMap<>();
    for (String line : lines.subList(1, lines.size())) {
      if (line.trim().equals("END")) break;
      String[] fields = line.trim().split("\t");
      if (fields.length >= 3) modules.put(fields[0], new PySkeletonRefresher.PyBinaryItem(fields[0], fields[1], Long.parseLong(fields[2])));
    }
    return new ListBinariesResult(SkeletonVersionChecker.fromVersionString(lines.get(0)), modules);
  }

  /** Writes the skeleton of the binary module into the skeletons folder; whether the generator succeeded. */
  public boolean generateSkeleton(String moduleName, String moduleFile) throws InvalidSdkException {
    ProcessOutput output = runSkeletonGeneration(moduleName, moduleFile, null, mySdk.getHomePath(), "");
    if (output.getExitCode() != 0) LOG.warn("Skeleton for " + moduleName + " failed: " + output.getStderr());
    return output.getExitCode() == 0;
  }

  /** Runs the generator for the module with the interpreter (the extra import paths first). */
  public ProcessOutput runSkeletonGeneration(String modname, String modfilename, List<String> assemblyRefs, String binaryPath,
                                             String extraSyspath) throws InvalidSdkException {
    List<String> command = buildSkeletonGeneratorCommandLine(modname, modfilename, assemblyRefs, binaryPath, extraSyspath);
    return getProcessOutput(new File(binaryPath).getParent(), command.toArray(new String[0]), PythonSdkType.activateVirtualEnv(mySdk), 60_000);
  }

  /** The generator's command line writing the module's skeleton (the extra import paths first). */
  protected List<String> buildSkeletonGeneratorCommandLine(String modname, String modfilename, List<String> assemblyRefs, String binaryPath,
                                                           String extraSyspath) {
    // assemblyRefs are ignored here, while the plug-in passes them to the generator with -c.
    List<String> command = new ArrayList<>(List.of(binaryPath, PythonHelpersLocator.getHelperPath(GENERATOR3)));
    if (extraSyspath != null && !extraSyspath.isEmpty()) command.addAll(List.of("-s", extraSyspath));
    command.addAll(List.of("-d", getSkeletonsPath(), modname, modfilename == null ? "" : modfilename));
    return command;
  }

  /** For a remote interpreter of a kind a plug-in adds: brings the generated skeletons and the library sources here. */
  public void refreshGeneratedSkeletons() { }

  /** Runs the command in the folder with the extra environment; times out after timeout ms. */
  protected ProcessOutput getProcessOutput(String homePath, String[] commandLine, Map<String, String> extraEnv, int timeout)
    throws InvalidSdkException {
    try {
      GeneralCommandLine command = new GeneralCommandLine(commandLine).withEnvironment(extraEnv);
      if (homePath != null && new File(homePath).isDirectory()) command.withWorkDirectory(homePath);
      // The timeout is ignored here and the process runs to its end, while the plug-in stops it
      // after timeout ms.
      return new CapturingProcessHandler(command).runProcess();
    }
    catch (ExecutionException e) {
      throw new InvalidSdkException(e.getMessage(), e);
    }
  }

  /** What listBinaries found: the generator's version and the binary modules by name. */
  public static class ListBinariesResult {
    public final int generatorVersion;
    public final Map<String, PySkeletonRefresher.PyBinaryItem> modules;

    public ListBinariesResult(int generatorVersion, Map<String, PySkeletonRefresher.PyBinaryItem> modules) {
      this.generatorVersion = generatorVersion;
      this.modules = modules;
    }
  }
}
