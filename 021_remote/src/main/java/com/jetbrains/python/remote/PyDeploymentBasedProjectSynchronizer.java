/*
 * Links a Python remote interpreter's SDK to a web deployment server, named by a server id and a
 * server name, so project files can be copied either way and path mappings found. syncProject
 * either hands an upload to PyDeploymentUtil or opens a remote connection on the application
 * thread to download named files or the whole base directory. checkSynchronizationAvailable either
 * creates a folder at a path the user chose or builds a mapping itself and asks the user, then
 * passes the result to configureDeployment, which subclasses supply. Mapping and deployment
 * lookups go through myServerId, so it must match the server the deployment was set up with.
 */
package com.jetbrains.python.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnectionManager;
import com.jetbrains.python.Result;

import java.util.List;
import java.util.function.Consumer;

import javax.swing.JLabel;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * WebDeploymentPlugin based project synchronizer
 */
@SuppressWarnings("JavadocReference")
abstract class PyDeploymentBasedProjectSynchronizer extends PyServerBasedRemoteProjectSynchronizer {
  /**
   * Used only to warn when setting up a download fails.
   */
  private final static Logger LOG = Logger.getInstance(PyDeploymentBasedProjectSynchronizer.class);

  /**
   * Id of server this synchronizer uses
   */
  @NotNull
  protected final String myServerId;
  /**
   * Name of the server
   */
  @NotNull
  protected final String myServerName;


  /**
   * Generates a new server ID and uses the interpreter's SDK id as server name
   */
  PyDeploymentBasedProjectSynchronizer(@NotNull final Sdk sdk) {
    super(sdk);
    // A fresh id comes from WebServerConfig, while the name is the SDK id read from
    // myAdditionalData after the superclass constructor has run.
    myServerId = WebServerConfig.getNextId();
    myServerName = myAdditionalData.getSdkId();
  }

  /**
   * @param serverId   server ID to use
   * @param serverName server name to use
   */
  PyDeploymentBasedProjectSynchronizer(@NotNull final Sdk sdk, @NotNull final String serverId, @NotNull final String serverName) {
    super(sdk);
    myServerId = serverId;
    myServerName = serverName;
  }

  /**
   * Yields true only if some mapping can replace the local base path; a null mapping list counts
   * as no mapping. The assert relies on the project not being the default one.
   */
  protected boolean isMappingExist(@NotNull final Project project) {
    final String basePath = project.getBasePath();
    assert basePath != null : "Project is not default, base path can't be null";
    final List<PathMappingSettings.PathMapping> settings = getPathMappingsIgnoreError(project);
    return settings != null && settings.stream().anyMatch(m -> m.canReplaceLocal(basePath));
  }

  @Override
  public final String getDefaultRemotePath() {
    // Math.random() * 1000 is rounded to a number from 0 to 1000, so 0.4567 gives 456.7, then 457,
    // then "/tmp/pycharm_project_457".
    return "/tmp/pycharm_project_" + Math.round(Math.random() * 1000);
  }

  @Nullable
  public Result<List<PathMappingSettings.PathMapping>, String> getAutoMappings() {
    // Offers no automatic mappings; the result is null rather than an empty list.
    return null;
  }

  @NotNull
  protected Deployable createDeployable() throws ExecutionException, InterruptedException {
    // Built from the interpreter's credentials plus this synchronizer's id and name; the checked
    // exceptions are caught by the download path in syncProject.
    final Deployable result =
      PyDeploymentUtil.createDeployableUsingCredentials(getCredentials(), myServerId, myServerName);
    return result;
  }

  @Override
  @Nullable
  protected final Result<List<PathMappingSettings.PathMapping>, String> getPathMappings(@NotNull final Project project) {
    final List<PathMappingSettings.PathMapping> settings = PyDeploymentUtil.getPythonPathMappingsForServer(project, myServerId);
    // A null list from the server lookup is returned as null, not wrapped in a Result; any
    // non-null list, even an empty one, becomes a Success.
    return settings != null ? new Result.Success<>(settings) : null;
  }

  /**
   * Uploads or downloads project files depending on `syncDirection`.
   * If `fileNames` is empty, syncs the whole project base dir.
   * If `fileNames` is not empty, syncs only given files
   */
  public void syncProject(@NotNull final Module module, @NotNull final PySyncDirection syncDirection,
                          @Nullable final Consumer<Boolean> doAfterTransferring, @NotNull final String... fileNames) {

    final Project project = module.getProject();
    final Consumer<Boolean> callback = doAfterTransferring != null ? doAfterTransferring : aBoolean -> {
    };

    // With no deployment, the callback gets false and nothing is transferred.
    if (!PyDeploymentUtil.isDeploymentExist(project, myAdditionalData)) {
      callback.accept(false);
      return; // No deployment to sync using
    }

    final VirtualFile baseDir = project.getBaseDir();
    // The base directory is the default local set, so a download covers the whole project unless
    // named files are resolved below.
    final VirtualFile[] localFilesToSync = new VirtualFile[]{baseDir};

    if (syncDirection == PySyncDirection.LOCAL_TO_REMOTE) {
      PyDeploymentUtil.uploadProjectFilesToDefaultServer(project, baseDir, fileNames, callback);
    }
    else {
      // Download
      ApplicationManager.getApplication().invokeAndWait(() -> {
        // Runs inside invokeAndWait, so the caller blocks until this step finishes; if there is no
        // connection manager it returns without invoking the callback.
        final RemoteConnectionManager remoteConnectionManager = RemoteConnectionManager.getInstance();
        if (remoteConnectionManager == null) {
          return;
        }
        Deployable deployable = null;
        FileObject remoteFiles[] = null;
        RemoteConnection connection = null;
        VirtualFile[] localFiles = localFilesToSync;
        try {
          deployable = createDeployable();
          connection = remoteConnectionManager
            .openConnection(ConnectionOwnerFactory.createConnectionOwner(project), "Getting list of created files", deployable,
                            FileTransferConfig.Origin.Default, null, null);

          // Only with a connection and at least one name are remote files resolved and the local
          // set dropped. If the connection is null, remoteFiles stays null and the whole base
          // directory is used.
          if (connection != null && fileNames.length > 0) {
            remoteFiles = PyDeploymentUtil.resolveRemoteFiles(connection, fileNames);
            localFiles = null; // if we have remote file we ignore local's
          }
        }
        catch (ExecutionException | InterruptedException | FileSystemException e) {
          // The error is only logged; if the deployable was built before the failure, the download
          // below still runs with whatever connection and file arrays are set.
          LOG.warn("Failed to get remote fs", e);
        }
        // A null deployable means createDeployable failed, so nothing is downloaded and the
        // callback is not invoked.
        if (deployable == null) {
          return;
        }
        PyDeploymentUtil.downloadProjectFiles(project, callback, deployable, connection, remoteFiles, localFiles);
      });
    }
  }

  /**
   * Checks if synchronization is available and offer to fix it
   */
  @Nullable
  public String checkSynchronizationAvailable(@NotNull final PySyncCheckStrategy syncCheckStrategy) {

    // A check-only strategy passes with no checks. Any other strategy is cast to
    // PySyncCheckCreateIfPossible, so an unrelated type would throw ClassCastException.
    if (syncCheckStrategy instanceof PySyncCheckOnly) {
      return null;
    }

    final PySyncCheckCreateIfPossible checkStrategy = (PySyncCheckCreateIfPossible)syncCheckStrategy;

    final Module module = checkStrategy.getModule();
    final Project project = module.getProject();
    final String remotePath = checkStrategy.getRemotePath();

    // User is choosing remote path
    if (remotePath != null) {
      // Configuring deployment with user path
      final String error = PySshProjectSynchronizerHelpers.createRemoteFolder(mySdk, module, remotePath);
      // Any non-empty error from folder creation is replaced by a fixed message, so "/srv/app"
      // yields "/srv/app is not writable or can't be created. Project will not be created."
      if (error != null && !error.isEmpty()) {
        return String.format("%s is not writable or can't be created. Project will not be created.", remotePath);
      }

      // The path mapping is stored before the deployment is configured, using server root "/" and
      // the user's path as the folder.
      final PathMappingSettings.PathMapping pathMapping = PyDeploymentUtil.configurePythonPathMapping(project, myServerId, remotePath);
      return configureDeployment(module, new PySshProjectSynchronizerHelpers.MyServerRootAndFolder("/", remotePath), pathMapping);
    }

    final Pair<PathMappingSettings.PathMapping, PySshProjectSynchronizerHelpers.MyServerRootAndFolder> anotherPathAndMapping =
      PyDeploymentUtil.createMapping(mySdk, module, myServerId, myAdditionalData);
    // A null mapping, or one that does not cover the base path, falls through to the path-mapping
    // error at the end.
    if (anotherPathAndMapping != null) {
      // We've created mapping, but user should accept it
      if (isMappingExist(project)) {
        // If the user declines, configureDeployment is skipped, but the check below still passes
        // when a deployment already exists.
        if (isUserOkWithDeployment(project)) {
          final String error = configureDeployment(module, anotherPathAndMapping.second, anotherPathAndMapping.first);
          if (error != null) {
            return error;
          }
        }
        if (!PyDeploymentUtil.isDeploymentExist(project, myAdditionalData)) {
          return "No deployment created for this project. Remote interpreter needs deployment";
        }

        return null;
      }
    }
    return "No path mappings created for this project. Remote interpreter needs path mapping.";
  }

  /**
   * @return null on success, error_text on failure
   */
  @Nullable
  protected abstract String configureDeployment(@NotNull final Module module,
                                                @NotNull final PySshProjectSynchronizerHelpers.MyServerRootAndFolder remoteRootAndFolder,
                                                @NotNull final PathMappingSettings.PathMapping mapping);

  /**
   * Prompts user if she want to add deployment configuration to this mapping
   */
  private static boolean isUserOkWithDeployment(@NotNull final Project project) {
    // Returns true only when the user presses OK; Cancel or closing the dialog gives false.
    final DialogBuilder dialogBuilder = new DialogBuilder(project);
    final String message = "<html><body>" +
                           "<p>Do you want to add deployment configuration to this mapping?" +
                           "<p>Deployment configuration allows PyCharm copy files to remote destination." +
                           "</p>" +
                           "</body></html>";
    dialogBuilder.getCenterPanel();
    dialogBuilder.setTitle("Add deployment?");
    dialogBuilder.setCenterPanel(new JLabel(message));
    dialogBuilder.addOkAction();
    dialogBuilder.addCancelAction();
    return dialogBuilder.showAndGet();
  }
}
