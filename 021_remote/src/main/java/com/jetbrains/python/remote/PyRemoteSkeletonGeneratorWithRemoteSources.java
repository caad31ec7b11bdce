package com.jetbrains.python.remote;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.sdk.InvalidSdkException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A skeleton generator of a remote interpreter that also copies the interpreter's library sources to this machine: the sources the
 * generator lists there that are missing (or changed) locally are downloaded.
 */
public abstract class PyRemoteSkeletonGeneratorWithRemoteSources extends PyRemoteSkeletonGeneratorBase {
  @Nullable
  protected final Project myProject;

  protected PyRemoteSkeletonGeneratorWithRemoteSources(String skeletonsPath, @NotNull Sdk sdk, @Nullable String currentFolder,
                                                       @Nullable Project project) {
    super(skeletonsPath, sdk, currentFolder);
    myProject = project;
  }

  /**
   * The SDK's additional data must be a PyRemoteSdkAdditionalData, or this cast throws
   * ClassCastException.
   */
  @NotNull
  protected PyRemoteSdkAdditionalData getRemoteSdkAdditionalData() { return (PyRemoteSdkAdditionalData)mySdk.getSdkAdditionalData(); }

  /** Lists the remote sources (they are kept from deletion), then downloads those the local folder lacks. */
  @Override
  public void downloadRemoteSources(@NotNull String localSourcesPath) throws InvalidSdkException {
    List<PyRemoteSourceItem> sources = listSources(mySdk, "");
    // The whole list is stored before filtering, so files already up to date locally are recorded
    // too, not just the ones downloaded.
    storeListedLocalPaths(sources);
    List<PyRemoteSourceItem> toCopy = new ArrayList<>();
    for (PyRemoteSourceItem source : sources) if (source.shouldCopy(localSourcesPath)) toCopy.add(source);
    // When nothing is missing or changed, no download is started at all.
    if (!toCopy.isEmpty()) downloadSourcesToLocalFolder(localSourcesPath, toCopy);
  }

  protected abstract void downloadSourcesToLocalFolder(@NotNull String localPath, @NotNull Collection<PyRemoteSourceItem> sourcesToDownload)
    throws InvalidSdkException;
}
