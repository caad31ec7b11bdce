// Stand-in for the IDE's Python plug-in: refreshes the skeletons of an SDK: the generator lists the binary modules and writes a
// skeleton for each; for a remote SDK the generator runs there (through the registered remote interpreter manager), its
// skeletons are copied back into the local skeletons folder and its library sources are copied there too (an interpreter of a kind a
// plug-in adds: its generator brings them).
package com.jetbrains.python.sdk.skeletons;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.python.sdk.PySdkUtil;
import com.jetbrains.python.sdk.PythonRemoteInterpreterSupport;
import com.jetbrains.python.sdk.PythonSdkType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public final class PySkeletonRefresher {
  private PySkeletonRefresher() { }

  /** Refreshes the skeletons (under a progress, as the IDE's background task does); the names of the modules whose skeletons were written. */
  public static List<String> refreshSkeletonsOfSdk(Project project, Component ownerComponent, String skeletonsPath, Sdk sdk)
    throws ExecutionException, InterruptedException {
    List<String> written = new ArrayList<>();
    Exception[] failure = new Exception[1];
    ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> {
      try {
        refresh(project, ownerComponent, skeletonsPath, sdk, written);
      }
      catch (ExecutionException | InterruptedException e) {
        failure[0] = e;
      }
    }, "Updating skeletons", false, project);
    if (failure[0] instanceof InterruptedException) throw (InterruptedException)failure[0];
    if (failure[0] != null) throw (ExecutionException)failure[0];
    return written;
  }

  private static void refresh(Project project, Component ownerComponent, String skeletonsPath, Sdk sdk, List<String> written)
    throws ExecutionException, InterruptedException {
    boolean remote = PySdkUtil.isRemote(sdk);
    PythonRemoteInterpreterSupport support = PythonRemoteInterpreterSupport.getInstance();
    if (remote && support == null) throw new ExecutionException("No remote interpreter manager is registered for " + sdk.getName());
    PySkeletonGenerator generator = remote ? support.createRemoteSkeletonGenerator(project, ownerComponent, sdk, skeletonsPath)
                                           : new PySkeletonGenerator(skeletonsPath, sdk, null);
    generator.prepare();
    for (PyBinaryItem item : generator.listBinaries(sdk, "").modules.values()) {
      if (generator.generateSkeleton(item.getModule(), item.getPath())) written.add(item.getModule());
    }
    generator.finishSkeletonsGeneration();
    if (remote && !com.intellij.remote.CredentialsType.TYPES.contains(((RemoteSdkAdditionalData<?>)sdk.getSdkAdditionalData()).getRemoteConnectionType())) {
      generator.refreshGeneratedSkeletons();
    }
    else if (remote) {
      RemoteSdkCredentials credentials = ((RemoteSdkAdditionalData<?>)sdk.getSdkAdditionalData()).getRemoteSdkCredentials(project, false);
      String remoteSkeletons = PythonSdkType.getSkeletonsPath(credentials.getHelpersPath(), sdk.getHomePath()).replace('\\', '/');
      support.copyFromRemote(sdk, project, credentials, List.of(new PathMappingSettings.PathMapping(skeletonsPath, remoteSkeletons)));
      generator.downloadRemoteSources(skeletonsPath);
    }
  }

  /** A binary module the interpreter can import: its name, file and time. */
  public static class PyBinaryItem {
    private final String myModule;
    private final String myPath;
    private final long myLastModified;

    public PyBinaryItem(String module, String path, long lastModified) {
      myModule = module;
      myPath = path;
      myLastModified = lastModified;
    }

    public String getModule() { return myModule; }
    public String getPath() { return myPath; }
    public long getLastModified() { return myLastModified; }
  }
}
