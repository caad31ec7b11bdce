package com.jetbrains.python.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remote.RemoteCredentials;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.python.Result;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * A synchronizer of a remote SDK that reaches a server (its machine): it knows the SDK, its data and its path mappings.
 */
abstract class PyServerBasedRemoteProjectSynchronizer implements PyProjectSynchronizer {
  @NotNull
  protected final Sdk mySdk;
  @NotNull
  protected final PyRemoteSdkAdditionalData myAdditionalData;

  PyServerBasedRemoteProjectSynchronizer(@NotNull Sdk sdk) {
    mySdk = sdk;
    // The data is read once, here. The SDK must carry PyRemoteSdkAdditionalData, or the cast
    // fails.
    myAdditionalData = getAdditionalData(sdk);
  }

  @NotNull
  static PyRemoteSdkAdditionalData getAdditionalData(@NotNull Sdk sdk) {
    return (PyRemoteSdkAdditionalData)sdk.getSdkAdditionalData();
  }

  @Nullable
  @Override
  public String getDefaultRemotePath() { return null; }

  /** The sign-in of the SDK's machine. */
  @NotNull
  protected RemoteCredentials getCredentials() throws ExecutionException, InterruptedException {
    return myAdditionalData.getRemoteSdkCredentials(false);
  }

  /** The project's mappings of this SDK (a failure as its message), or null when there are none. */
  @Nullable
  protected abstract Result<List<PathMappingSettings.PathMapping>, String> getPathMappings(@NotNull Project project);

  /** The project's mappings of this SDK; null when there are none or they could not be had. */
  @Nullable
  protected List<PathMappingSettings.PathMapping> getPathMappingsIgnoreError(@NotNull Project project) {
    Result<List<PathMappingSettings.PathMapping>, String> mappings = getPathMappings(project);
    // A failure and a missing result both give null. The failure's message is dropped, so callers
    // cannot tell the two apart.
    return mappings instanceof Result.Success ? ((Result.Success<List<PathMappingSettings.PathMapping>, String>)mappings).getValue() : null;
  }
}
