/*
 * Reports to the remote SDK usage list the Python interpreters whose additional data is remote-SDK
 * data, under the name "Python". It lists them only for the application-wide query and returns an
 * empty list when a project is given or no remote interpreter manager is available.
 */
package com.jetbrains.python.remote;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.plugins.remotesdk.RemoteSdkUsagesProvider;
import com.jetbrains.python.sdk.PythonSdkType;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyRemoteSdkUsagesProvider extends RemoteSdkUsagesProvider {
  private static final String PYTHON = "Python";

  @NotNull
  @Override
  public String getPresentableName() {
    return PYTHON;
  }

  @NotNull
  @Override
  public List<RemoteSdkAdditionalData> getRemoteSdks(@Nullable final Project project) {
    // Any non-null project gets an empty list; SDKs are listed only when the caller passes null.
    if (project != null) return ContainerUtil.emptyList();

    final PythonRemoteInterpreterManager manager = PythonRemoteInterpreterManager.getInstance();
    if (manager == null) {
      return ContainerUtil.emptyList();
    }

    return PythonSdkType.getAllSdks()
      .stream()
      .map(Sdk::getSdkAdditionalData)
      .filter(RemoteSdkAdditionalData.class::isInstance)
      .map(RemoteSdkAdditionalData.class::cast)
      .collect(Collectors.toList());
  }
}
