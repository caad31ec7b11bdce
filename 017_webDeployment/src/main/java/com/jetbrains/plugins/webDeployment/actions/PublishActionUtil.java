package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.ProjectDeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerGroupingWrap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

/**
 * Helpers of the transfer actions: the selected files, whether a server maps a path, choosing a server.
 */
public final class PublishActionUtil {
  private PublishActionUtil() {
  }

  /** The selected files (or the one file) of the event, or null. */
  @Nullable
  public static VirtualFile[] getVirtualFiles(@NotNull AnActionEvent e) {
    VirtualFile[] files = e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY);
    // An empty array falls back to the single file.
    if (files != null && files.length > 0) return files;
    VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
    return file == null ? null : new VirtualFile[]{file};
  }

  /** True when the server maps the local path (a deploy mapping, or with deploymentOnly false any mapping) and does not exclude it. */
  public static boolean checkMapping(@NotNull PublishConfig config, @NotNull WebServerConfig server, @NotNull String path, boolean deploymentOnly) {
    Pair<DeploymentPathMapping, Boolean> mapping = config.getNearestMappingForLocal(path, false, deploymentOnly, false, server);
    // Only the mapping counts; the Boolean in the pair is not used.
    return mapping.first != null;
  }

  /** Lets the user choose one of the servers and groups (the default one first); the promise is not kept when none is chosen. */
  @NotNull
  public static Promise<WebServerGroupingWrap> chooseServerFromWraps(@NotNull PublishConfig config, @NotNull Collection<WebServerGroupingWrap> wraps,
                                                                     @NotNull AnActionEvent e, @NotNull String title, boolean showDefault) {
    List<WebServerGroupingWrap> list = new ArrayList<>(wraps);
    String defaultName = showDefault ? config.getDefaultServerOrGroupName() : null;
    // false sorts first, so the default comes first, and the stable sort keeps the others in
    // order. With showDefault false no name matches, so the order is unchanged.
    list.sort((a, b) -> Boolean.compare(!a.getName().equals(defaultName), !b.getName().equals(defaultName)));
    String[] names = new String[list.size()];
    for (int i = 0; i < names.length; i++) names[i] = list.get(i).getName();
    AsyncPromise<WebServerGroupingWrap> result = new AsyncPromise<>();
    // A cancelled dialog gives -1 and the promise is never set. An empty list has no preselected
    // name.
    int index = Messages.showChooseDialog(title, title, names, names.length == 0 ? null : names[0], null);
    if (index >= 0) result.setResult(list.get(index));
    return result;
  }

  /**
   * The uploads of the local files and folders to the context's server (down each folder), and the errors met (paths without a
   * mapping, files that cannot be read).
   */
  @NotNull
  public static TransferTask.ResultWithErrors<List<TransferTask.Operation>> scanFiles(@NotNull ExecutionContext context,
                                                                                     @NotNull List<VirtualFile> roots) {
    List<TransferOperation> transfers = new ArrayList<>();
    List<String> errors = new ArrayList<>();
    for (VirtualFile root : roots) {
      FileObject file = DeploymentPathUtils.getLocalFile(root.getPath());
      // A path with no local file object is skipped without an error.
      if (file == null) continue;
      try {
        errors.addAll(DeploymentPathUtils.processOutgoing(file, transfers, context).getReadOnlyErrors());
      }
      catch (FileSystemException e) {
        errors.add(e.getMessage());
      }
    }
    List<TransferTask.Operation> operations = new ArrayList<>();
    for (TransferOperation transfer : transfers) operations.add(new TransferTask.Operation(transfer));
    return new TransferTask.ResultWithErrors<>(operations, errors);
  }

  /**
   * Uploads the local files and folders to the project's default server (each server of a default group); the promise is kept
   * once the transfers are queued (without windows: once they ran), and not when there is no default server.
   */
  @NotNull
  public static Promise<Object> uploadToDefaultServer(@NotNull Project project, @NotNull VirtualFile[] files) {
    AsyncPromise<Object> result = new AsyncPromise<>();
    PublishConfig config = PublishConfig.getInstance(project);
    List<WebServerConfig> servers = config.findValidDefaultTransferableServers();
    // With no default server the promise stays pending, so handlers chained on it never run.
    if (servers.isEmpty()) return result;
    // All the tasks below share this list and read it only once each connection is open.
    List<VirtualFile> roots = List.of(files);
    for (WebServerConfig server : servers) {
      Deployable deployable = Deployable.create(server);
      String title = WDBundle.message("upload.to.0.action.text", server.getName());
      new TransferTask.ListBased(project, ConnectionOwnerFactory.createConnectionOwner(project), true, config, deployable, title, false, true,
                                 true, ProjectDeploymentRevisionTracker.getInstance(project)) {
        @NotNull
        @Override
        protected TransferTask.ResultWithErrors<List<TransferTask.Operation>> buildOperationsList(@NotNull ExecutionContext context) {
          return scanFiles(context, roots);
        }
      }.queue();
    }
    // Set right after queuing, before the transfers have run.
    result.setResult(project);
    return result;
  }
}
