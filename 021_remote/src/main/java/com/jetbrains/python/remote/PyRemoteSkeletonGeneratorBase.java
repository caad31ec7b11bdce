/*
 * Shared base for remote skeleton generators. It runs the generator3 helper to list source files
 * and parses its tab-separated output into PyRemoteSourceItem values. It remembers where those
 * sources land locally so deleteOrLog will not remove them, and records binary module paths for
 * exists. It also builds path mappings and adds the unbuffered flag; subclasses supply the remote
 * skeletons folder through getRemoteSkeletonsPath.
 */
package com.jetbrains.python.remote;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ArrayUtil;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.run.PythonCommandLineState;
import com.jetbrains.python.sdk.InvalidSdkException;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.python.sdk.skeletons.PySkeletonGenerator;
import com.jetbrains.python.sdk.skeletons.PySkeletonRefresher;
import com.jetbrains.python.sdk.skeletons.SkeletonVersionChecker;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PyRemoteSkeletonGeneratorBase extends PySkeletonGenerator {
  /**
   * Local skeleton-folder paths of the last listed sources, filled by storeListedLocalPaths and
   * consulted by deleteOrLog.
   */
  protected HashSet<String> myListedLocalPaths = Sets.newHashSet();
  // binary paths
  protected HashSet<String> myListedBinaries = Sets.newHashSet();

  public PyRemoteSkeletonGeneratorBase(String skeletonPath, @NotNull Sdk pySdk, @Nullable String currentFolder) {
    super(skeletonPath, pySdk, currentFolder);
  }

  protected static long doneIn(long started) {
    return System.currentTimeMillis() - started;
  }

  @NotNull
  protected List<PyRemoteSourceItem> listSources(Sdk sdk, String extraSysPath) throws InvalidSdkException {
    String homePath = sdk.getHomePath();
    String parentDir = new File(homePath).getParent();
    long startTime = System.currentTimeMillis();

    String pathList = prependSysPathWithSdkAddedPaths(sdk, extraSysPath);

    final ImmutableList.Builder<String> cmdBuilder = ImmutableList.builder();
    cmdBuilder.add(homePath).add(PythonHelpersLocator.getHelperPath(GENERATOR3)).add("-v").add("-S");

    if (StringUtil.isNotEmpty(pathList)) {
      cmdBuilder.add("-s").add(pathList);
    }
    ProcessOutput process = getProcessOutput(parentDir, ArrayUtil.toStringArray(cmdBuilder.build()),
                                                     PythonSdkType.activateVirtualEnv(sdk),
                                                     4 * 60 * 1000);

    LOG.info("Retrieving binary module list took " + doneIn(startTime)+ " ms");
    // The error text names a timeout, or else gives the exit code followed by every stderr line
    // between dashed rules.
    if (process.getExitCode() != 0) {
      StringBuilder sb = new StringBuilder("failed to run ").append(GENERATOR3).append(" for ")
        .append(homePath);
      if (process.isTimeout()) {
        sb.append(": timed out.");
      }
      else {
        sb.append(", exit code ").append(process.getExitCode()).append(", stderr: \n-----\n");
        for(String line: process.getStderrLines()) {
          sb.append(line).append("\n");
        }
        sb.append("-----");
      }
      throw new InvalidSdkException(sb.toString());
    }
    final List<String> lines = process.getStdoutLines();
    // parse the output: each line separately
    if (lines.size() < 1) throw new InvalidSdkException("Empty output from " + GENERATOR3 + " for " + homePath);
    Iterator<String> iter = lines.iterator();
    // The first line is parsed as the generator version and its value is discarded.
    SkeletonVersionChecker.fromVersionString(iter.next().trim());
    List<PyRemoteSourceItem> result = Lists.newArrayList();
    boolean end = false;
    while (iter.hasNext()) {
      String line = iter.next();
      line = line.trim();
      if ("END".equals(line)) {
        end = true;
        break;
      }
      try {
        // For "a/b.py\t/usr/lib\t120", the item gets path a/b.py, root /usr/lib and size 120. A
        // missing or non-numeric size becomes 0, and a line with fewer than two fields is logged
        // and skipped.
        String[] strs = line.split("\t");
        String path = strs[0];
        String rootPath = strs[1];
        int size;
        try {
          size = Integer.parseInt(strs[2]);
        }
        catch (Exception e) {
          size = 0;
        }
        PyRemoteSourceItem item = new PyRemoteSourceItem(path, rootPath, size);
        result.add(item);
      }
      catch (Exception e) {
        LOG.error("Error parsing output: " + line, e);
      }
    }
    // A missing END is only logged; the items parsed so far are still returned.
    if (!end) LOG.error("Skeletons generator: list_sources: no END of output");
    return result;
  }

  @Nullable
  private static String prependSysPathWithSdkAddedPaths(@NotNull final Sdk sdk, @Nullable String sysPath) {
    final List<String> addedPathList = PythonCommandLineState.getAddedPaths(sdk);
    if (addedPathList.isEmpty()) {
      return sysPath;
    }
    final StringBuilder pathListBuilder = new StringBuilder();
    Joiner.on(File.pathSeparator).appendTo(pathListBuilder, addedPathList);
    if (StringUtil.isNotEmpty(sysPath)) {
      pathListBuilder.append(File.pathSeparator).append(sysPath);
    }
    return pathListBuilder.toString();
  }

  @Override
  public boolean deleteOrLog(@NotNull final File item) {
    // Listed source paths are never deleted; false is returned for them without touching the file.
    if (!myListedLocalPaths.contains(item.getPath())) {
      return super.deleteOrLog(item);
    }
    return false;
  }

  protected void storeListedLocalPaths(List<PyRemoteSourceItem> list) {
    // Cleared first, so the set reflects only the most recent listing.
    myListedLocalPaths.clear();

    for (PyRemoteSourceItem item : list) {
      myListedLocalPaths.add(item.getLocalFile(getSkeletonsPath()).getPath());
    }
  }

  @Override
  @NotNull
  public ListBinariesResult listBinaries(@NotNull Sdk sdk, @NotNull String extraSysPath) throws InvalidSdkException {
    // Reset before delegating, so exists answers only for binaries from this listing.
    myListedBinaries.clear();
    final ListBinariesResult result = super.listBinaries(sdk, extraSysPath);
    for (PySkeletonRefresher.PyBinaryItem item : result.modules.values()) {
      myListedBinaries.add(item.getPath());
    }
    return result;
  }

  public boolean exists(@NotNull String name) {
    return myListedBinaries.contains(name);
  }

  /**
   * Mappings are built in order: helpers, then skeletons (local to remote, only when a remote path
   * is known), then the basic mappings.
   */
  @NotNull
  protected PyRemotePathMapper createPathMappings(@Nullable Project project,
                                                  @NotNull final PyRemoteSdkAdditionalDataBase remoteSdkAdditionalData) {
    final PyRemotePathMapper pathMapper = new PyRemotePathMapper();
    PythonRemoteInterpreterManager.addHelpersMapping(remoteSdkAdditionalData, pathMapper);

    final String skeletonsPath = getRemoteSkeletonsPath();
    if (skeletonsPath != null) {
      pathMapper.addMapping(getSkeletonsPath(), skeletonsPath, PyRemotePathMapper.PyPathMappingType.SKELETONS);
    }

    return PyRemoteInterpreterManagerImpl.appendBasicMappings(project, pathMapper, remoteSdkAdditionalData);
  }

  /**
   * Puts -u right after the interpreter, so ["python", "gen.py"] becomes ["python", "-u",
   * "gen.py"]. An empty command is only logged and returned unchanged.
   */
  protected static String[] addUnbuffered(String homePath, String[] commandLine) {
    List<String> cmd = Lists.newArrayList(commandLine);
    if (!homePath.contains("jython")) { // jython won't recognise -u,  might simply ignore it (which is ok)
      if (cmd.isEmpty()) {
        LOG.warn("Command line is empty for getProcessOutput");
      }
      else {
        cmd.add(1, "-u");
      }
    }
    commandLine = ArrayUtil.toStringArray(cmd);
    return commandLine;
  }

  /**
   * Null means createPathMappings adds no skeletons mapping.
   */
  @Nullable
  protected String getRemoteSkeletonsPath() {
    return null;
  }
}
