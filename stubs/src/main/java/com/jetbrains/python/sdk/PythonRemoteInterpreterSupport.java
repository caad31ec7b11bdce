// Stand-in for the IDE's Python plug-in: what it asks of the registered remote interpreter manager (extension point
// Pythonid.remoteInterpreterManager): reading a remote SDK's settings, running a command line on a remote SDK, its skeleton
// generator, copying its folders back.
package com.jetbrains.python.sdk;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.python.sdk.skeletons.PySkeletonGenerator;
import org.jdom.Element;

import java.awt.Component;
import java.util.List;

public interface PythonRemoteInterpreterSupport {
  ExtensionPointName<PythonRemoteInterpreterSupport> EP_NAME = ExtensionPointName.create("Pythonid.remoteInterpreterManager");

  /** The registered manager, or null when no part registers one. */
  static PythonRemoteInterpreterSupport getInstance() {
    List<PythonRemoteInterpreterSupport> extensions = EP_NAME.getExtensionList();
    return extensions.isEmpty() ? null : extensions.get(0);
  }

  SdkAdditionalData loadRemoteSdkData(Sdk sdk, Element additional);

  /** Runs the command line with the remote SDK's interpreter, its paths mapped. */
  ProcessHandler startRemoteProcess(Project project, GeneralCommandLine commandLine, Sdk sdk) throws ExecutionException;

  PySkeletonGenerator createRemoteSkeletonGenerator(Project project, Component parent, Sdk sdk, String skeletonsPath) throws ExecutionException;

  void copyFromRemote(Sdk sdk, Project project, RemoteSdkCredentials data, List<PathMappingSettings.PathMapping> mappings);
}
