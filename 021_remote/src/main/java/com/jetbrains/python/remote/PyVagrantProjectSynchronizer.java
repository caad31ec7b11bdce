/*
 * Checks whether a project can be synced with a Vagrant box and supplies the box's mapped folders
 * as path mappings. The Vagrant folder comes from the SDK's remote credentials, and VagrantSupport
 * turns it into mapped folders. Availability means the project folder falls under one of those
 * mappings. Syncing copies nothing; it only reports that check through the callback.
 */
package com.jetbrains.python.remote;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remote.VagrantBasedCredentialsHolder;
import com.intellij.remote.VagrantSupport;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.python.Result;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PyVagrantProjectSynchronizer extends PyServerBasedRemoteProjectSynchronizer {
  PyVagrantProjectSynchronizer(@NotNull Sdk sdk) {
    super(sdk);
  }

  @Nullable
  @Override
  public String checkSynchronizationAvailable(@NotNull PySyncCheckStrategy syncCheckStrategy) {
    final VagrantSupport vagrant = VagrantSupport.getInstance();
    // Without a VagrantSupport instance, no mappings can be read, so the reason is returned
    // instead of null.
    if (vagrant == null) {
      return "No vagrant support enabled";
    }
    final File projectFolder = getProjectFolder(syncCheckStrategy);
    final String vagrantFolder = getVagrantFolder();
    final PathMappingSettings vagrantMappings = vagrant.getMappedFolders(vagrantFolder);
    // A null result means sync is available: at least one mapping's local side can replace the
    // project's absolute path.
    if (vagrantMappings != null && vagrantMappings.getPathMappings().stream().anyMatch(o -> o.canReplaceLocal(projectFolder.getAbsolutePath()))) {
      return null;
    }
    return String
      .format(
        "Vagrant can't sync project outside of mapped folders. Vagrant folder is '%s' and your project is '%s'.",
        vagrantFolder,
        projectFolder
      );
  }

  @Nullable
  @Override
  public Result<List<PathMappingSettings.PathMapping>, String> getAutoMappings() {
    return getMappingsInternal();
  }

  @NotNull
  private String getVagrantFolder() {
    // Assumes the SDK's credentials key is a VagrantBasedCredentialsHolder; any other kind fails
    // this cast with a ClassCastException.
    return ((VagrantBasedCredentialsHolder)myAdditionalData.getRemoteSdkDataKey()).getVagrantFolder();
  }

  @Nullable
  @Override
  protected Result<List<PathMappingSettings.PathMapping>, String> getPathMappings(@NotNull Project project) {
    return getMappingsInternal();
  }

  @Nullable
  private Result<List<PathMappingSettings.PathMapping>, String> getMappingsInternal() {
    final VagrantSupport vagrant = VagrantSupport.getInstance();
    if (vagrant == null) {
      return null;
    }
    final PathMappingSettings mappedFolders = vagrant.getMappedFolders(getVagrantFolder());
    if (mappedFolders == null) {
      return null;
    }
    return new Result.Success<>(mappedFolders.getPathMappings());
  }

  @NotNull
  private static File getProjectFolder(@NotNull PySyncCheckStrategy st) {
    // Any strategy that is not PySyncCheckOnly is cast to PySyncCheckCreateIfPossible, so a third
    // subtype would throw here.
    if (st instanceof PySyncCheckOnly) {
      return ((PySyncCheckOnly)st).getProjectBaseDir();
    }
    else {
      final String canonicalPath = ((PySyncCheckCreateIfPossible)st).getModule().getProject().getBaseDir().getCanonicalPath();
      // The assert only runs with assertions enabled; otherwise a null path reaches new File and
      // throws there.
      assert canonicalPath != null : "Path can't be null";
      return new File(canonicalPath);
    }
  }

  @Override
  public void syncProject(@NotNull Module module,
                          @NotNull PySyncDirection syncDirection,
                          @Nullable Consumer<Boolean> callback,
                          @NotNull String... fileNames) {
    // The callback gets true exactly when the availability check returns no message, using a
    // create-if-possible check on this module; with a null callback nothing is done.
    if (callback != null) {
      callback.accept(checkSynchronizationAvailable(new PySyncCheckCreateIfPossible(module, null)) == null);
    }
  }
}
