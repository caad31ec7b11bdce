/*
 * Static helpers that connect a remote Python interpreter to web deployment. They build a
 * deployable or a web server config from copied remote credentials, store a single local-to-remote
 * Python path mapping under the Python prefix and server id, set up the project's publish settings
 * with automatic upload, and upload or download files. createMapping ties these together: it
 * computes a default remote folder, saves it through configurePythonPathMapping, lets the user
 * edit mappings through a headless mappings holder, then reads the stored mappings back and picks
 * the one covering the project base path. Mapping state lives in the project's
 * RemoteMappingsManager and PublishConfig, which several methods both read and write.
 */
package com.jetbrains.python.remote;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remote.PathMappingProvider;
import com.intellij.remote.RemoteCredentials;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.plugins.remotesdk.CredentialsDeployable;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;
import com.jetbrains.plugins.remotesdk.ui.RemoteMappingsHolder;
import com.jetbrains.plugins.remotesdk.ui.RemoteMappingsManager;
import com.jetbrains.plugins.webDeployment.IgnoreOverwritingStrategy;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.actions.DownloadAction;
import com.jetbrains.plugins.webDeployment.actions.PublishActionUtil;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PyDeploymentUtil {
  /**
   * Used for a debug message when a server config has no id and for warnings when remote names
   * fail to resolve.
   */
  private static final Logger LOG = Logger.getInstance(PyDeploymentUtil.class);

  private PyDeploymentUtil() {
  }

  /**
   * True when any suitable provider has a mapping whose local side covers the project base path.
   * A project with no base path fails the assertion.
   */
  static boolean isDeploymentExist(@NotNull Project project, @NotNull PyRemoteSdkAdditionalData additionalData) {
    final String basePath = project.getBasePath();
    assert basePath != null : "Path can't be null";
    // Only providers suitable for this SDK's additional data are asked; the first mapping whose
    // canReplaceLocal accepts basePath ends the search with true.
    final List<PathMappingProvider> mappingProviders = PathMappingProvider.getSuitableMappingProviders(additionalData);
    for (PathMappingProvider provider : mappingProviders) {
      final PathMappingSettings settings = provider.getPathMappingSettings(project, additionalData);
      for (PathMappingSettings.PathMapping pathMapping : settings.getPathMappings()) {
        if (pathMapping.canReplaceLocal(basePath)) {
          return true;
        }
      }
    }
    return false;
  }

  @Nullable
  static List<PathMappingSettings.PathMapping> getPythonPathMappingsForServer(@NotNull Project project, @NotNull String serverId) {
    // Python mappings are kept per prefix and server id, and a missing entry is passed on as null
    // rather than as an empty list.
    final RemoteMappingsManager.Mappings mappingHolder = RemoteMappingsManager.getInstance(project).getForServer(PyRemoteInterpreterManagerImpl.PYTHON_PREFIX, serverId);
    if (mappingHolder == null) {
      return null;
    }
    return mappingHolder.getSettings();
  }

  @NotNull
  static Deployable createDeployableUsingCredentials(@NotNull RemoteCredentials currentCredentialsTyped,
                                                     @NotNull String serverId,
                                                     @NotNull String serverName) {
    // The caller's credentials are copied into a new PyRemoteSdkCredentialsHolder, and the
    // deployable wraps that copy rather than the caller's object.
    PyRemoteSdkCredentialsHolder credentials = new PyRemoteSdkCredentialsHolder();
    credentials.copyFrom(currentCredentialsTyped);
    final CredentialsDeployable deployable = new CredentialsDeployable(credentials);
    deployable.setId(serverId);
    deployable.setName(serverName);
    deployable.setIsProjectLevel(true);

    return deployable;
  }

  @NotNull
  static WebServerConfig createWebConfig(@NotNull RemoteCredentials currentCredentialsTyped,
                                         @NotNull String serverId,
                                         @NotNull String serverName) {
    PyRemoteSdkCredentialsHolder credentials = new PyRemoteSdkCredentialsHolder();
    credentials.copyFrom(currentCredentialsTyped);

    // Uses the same copy step as createDeployableUsingCredentials; the id is fixed at
    // construction, and RemoteSdkUtil then fills the connection fields from the copied
    // credentials.
    final WebServerConfig serverConfig = new WebServerConfig(serverId);
    serverConfig.setName(serverName);
    serverConfig.setIsProjectLevel(true);
    RemoteSdkUtil.createFromRemoteCredentials(serverConfig, credentials);

    return serverConfig;
  }

  static void configureDeploymentForProject(@NotNull Project project,
                                            @NotNull WebServerConfig serverConfig,
                                            @NotNull PathMappingSettings.PathMapping pathMappingForDeployment,
                                            @NotNull String deployPath) {
    final String serverId = serverConfig.getId();
    // Publish mappings are keyed by server id, so without one the method only logs and leaves
    // every setting unchanged.
    if (serverId == null) {
      LOG.debug("Unable to setup deployment for project " + project + ": web server config id is null");
      return;
    }

    final PublishConfig publishConfig = PublishConfig.getInstance(project);
    final DeploymentPathMapping mapping = new DeploymentPathMapping();
    // One deployment mapping is built from the local root of the given Python mapping to
    // deployPath and set as this server's mapping list; the server also becomes the default by
    // name.
    mapping.setDeployPath(deployPath);
    mapping.setLocalPath(pathMappingForDeployment.getLocalRoot());
    publishConfig.setPathMappings(serverId, Collections.singletonList(mapping));
    publishConfig.setDefaultGroupOrServerName(serverConfig.getName());

    publishConfig.setAutoUploadState(PublishConfig.AutoUploadState.ALWAYS);
    publishConfig.setAutoUploadExternalChanges(true);
    // Listeners are notified synchronously once all publish settings above are set, so they
    // observe the new mapping and the auto-upload state together.
    project.getMessageBus().syncPublisher(WebDeploymentTopics.DEPLOYMENT_CONFIG).deploymentConfigChanged();

    final RemoteMappingsManager mappingsManager = RemoteMappingsManager.getInstance(project);
    final RemoteMappingsManager.Mappings existingMappings = mappingsManager.getForServer(PyRemoteInterpreterManagerImpl.PYTHON_PREFIX, serverId);
    // The mapping now handled by deployment is filtered out of this server's stored Python
    // mappings by equals, keeping the others; with no stored mappings nothing is removed.
    if (existingMappings != null) {
      existingMappings.setSettings(
        ContainerUtil.filter(existingMappings.getSettings(), pathMapping -> !pathMapping.equals(pathMappingForDeployment))
      );
    }
  }

  @NotNull
  static PathMappingSettings.PathMapping configurePythonPathMapping(@NotNull Project project,
                                                                    @NotNull String serverId,
                                                                    @NotNull String remotePath) {
    final RemoteMappingsManager.Mappings mappings = new RemoteMappingsManager.Mappings();
    mappings.setServerId(PyRemoteInterpreterManagerImpl.PYTHON_PREFIX, serverId);
    final String projectBasePath = project.getBasePath();
    // A project without a base path fails here, because the local side of the mapping is that
    // path.
    assert projectBasePath != null : "Not default proj shall have path";
    final PathMappingSettings.PathMapping pathMapping = new PathMappingSettings.PathMapping(projectBasePath, remotePath);
    // The new Mappings holds just this one mapping and is stored for the server; the same
    // PathMapping object is returned so callers can later compare it with equals, as
    // configureDeploymentForProject does.
    mappings.setSettings(Collections.singletonList(pathMapping));
    RemoteMappingsManager.getInstance(project).setForServer(mappings);
    return pathMapping;
  }

  static void uploadProjectFilesToDefaultServer(@NotNull Project project,
                                                @NotNull VirtualFile baseDir,
                                                @NotNull String[] fileNames,
                                                @NotNull Consumer<? super Boolean> callback) {
    final VirtualFile[] baseDirArr = {baseDir};
    // An empty fileNames array uploads the whole base directory; otherwise each name is looked up
    // in baseDir's file system and names that find no file are dropped, so the upload may cover
    // fewer files than were named, or none.
    final VirtualFile[] localFiles =
      fileNames.length == 0 ? baseDirArr : Arrays.stream(fileNames)
        .map(s -> baseDir.getFileSystem().findFileByPath(s))
        .filter(Objects::nonNull)
        .toArray(VirtualFile[]::new);
    // The callback is invoked only on success, and then always with true; no call here reports
    // failure.
    PublishActionUtil.uploadToDefaultServer(project, localFiles).onSuccess(it -> callback.accept(true));
  }

  static void downloadProjectFiles(@NotNull Project project,
                                   @NotNull Consumer<? super Boolean> notNullCallback,
                                   @NotNull Deployable deployable,
                                   @Nullable RemoteConnection connection,
                                   @Nullable FileObject[] remoteFiles, @Nullable VirtualFile[] localFiles) {
    // Completion of the download reports true to the callback; the strategy below decides per file
    // whether overwriting is skipped.
    DownloadAction.download(project, deployable, connection,
                            remoteFiles, localFiles,
                            () -> notNullCallback.accept(true),
                            new IgnoreOverwritingStrategy() {
                              @Nullable
                              @Override
                              public Boolean ignoreLocalOverwriting(@NotNull FileObject target) {
                                // A local target whose name ends with db.sqlite3 is protected from
                                // being overwritten; every other file returns null, leaving the
                                // choice to DownloadAction.
                                if (target.getName().toString().endsWith("db.sqlite3")) {
                                  return true;
                                }
                                return null;
                              }

                              @Nullable
                              @Override
                              public Boolean ignoreRemoteOverwriting(@NotNull FileObject target) {
                                // No remote file is singled out, so the remote side always gets
                                // null.
                                return null;
                              }
                            });
  }

  @NotNull
  static FileObject[] resolveRemoteFiles(@NotNull RemoteConnection connection, @NotNull String[] fileNames) {
    final List<FileObject> result = new ArrayList<>();
    for (String name : fileNames) {
      // A name that fails to resolve is logged and skipped, so the result can be shorter than
      // fileNames.
      try {
        final FileObject fileObject = connection.resolveFile(name);
        // A null result is skipped as well, without a warning.
        if (fileObject != null) {
          result.add(fileObject);
        }
      }
      catch (FileSystemException e) {
        LOG.warn("Failed to get " + name, e);
      }
    }
    // Resolved files stay in the order of fileNames, minus those skipped.
    return result.toArray(new FileObject[0]);
  }

  @Nullable
  static Pair<PathMappingSettings.PathMapping, PySshProjectSynchronizerHelpers.MyServerRootAndFolder> createMapping(
    @NotNull Sdk sdk,
    @NotNull Module module,
    @NotNull String serverId,
    @NotNull PyRemoteSdkAdditionalData additionalData) {
    final Project project = module.getProject();

    // 1. compute default remote path
    final PySshProjectSynchronizerHelpers.MyServerRootAndFolder rootAndFolder =
      PySshProjectSynchronizerHelpers.getInitialServerWorkDirAndBestProjectPath(sdk, module);
    // When no server work directory can be determined, nothing is saved and the caller gets null.
    if (rootAndFolder == null) {
      return null;
    }

    // 2. save default local <-> remote mapping
    final PathMappingSettings.PathMapping pathMapping =
      configurePythonPathMapping(project, serverId, rootAndFolder.getFullPath());
    // The local root equals the project base path, which is used after editing to find the mapping
    // that still covers the project.
    final String projectBasePath = pathMapping.getLocalRoot();

    // 3. let the user edit the mapping

    final RemoteMappingsHolder mappingsHolder = new RemoteMappingsHolder(project, PyRemoteInterpreterManagerImpl.PYTHON_PREFIX, value -> { }) {
      // The presentation hooks do nothing and getPresentation returns null, so the holder is used
      // only for its editing and storage logic, with no visible component.
      @Override
      protected void setToolTipText(String toolTipText) {
      }

      @Override
      protected void setVisible(boolean aFlag) {
      }

      @Override
      protected void setEnabled(boolean aFlag) {
      }

      @Override
      protected void updatePresentation(@Nullable String s) {
      }

      @Override
      protected String getPresentation() {
        return null;
      }
    };
    // Points the holder at this server before editing, so the edit works on the mapping just saved
    // for serverId.
    mappingsHolder.updateServerId(serverId, additionalData);

    mappingsHolder.editPathMappings();
    // Mappings are read back from the manager after editing rather than taken from the holder;
    // null means none are stored for this server.
    final RemoteMappingsManager.Mappings newMappings = RemoteMappingsManager.getInstance(project).getForServer(PyRemoteInterpreterManagerImpl.PYTHON_PREFIX, serverId);
    if (newMappings == null) {
      return null;
    }
    // return mappings for project
    final Optional<PathMappingSettings.PathMapping>
      projectPathMapping = newMappings.getSettings().stream().filter(
      o -> o.canReplaceLocal(projectBasePath)
    ).findFirst();

    // The first mapping covering the base path is paired with the computed root and folder; if the
    // user changed a mapping's remote side to another folder but kept the base path local, that
    // edited mapping is returned, and if none still covers the base path the result is null.
    return projectPathMapping.map(mapping -> Pair.create(mapping, rootAndFolder)).orElse(null);
  }
}
