package com.jetbrains.plugins.webDeployment;

import com.intellij.internal.statistic.beans.UsageDescriptor;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * deployment.publish.config
 */
public class DeploymentPublishConfigUsagesCollector extends ProjectUsagesCollector {
  @NotNull
  @Override
  public String getGroupId() {
    // Group id and every usage key below are reported as-is; renaming them splits the collected
    // statistics.
    return "deployment.publish.config";
  }

  @NotNull
  @Override
  public Set<UsageDescriptor> getUsages(@NotNull Project project) {
    final PublishConfig instance = PublishConfig.getInstance(project);

    Set<UsageDescriptor> result = new HashSet<>();
    // Key embeds the enum constant name, e.g. "AutoUpload.NEVER".
    result.add(new UsageDescriptor("AutoUpload." + instance.getAutoUploadState()));

    add(result, "AutoUpload.external.changes.", instance.isAutoUploadExternalChanges());

    add(result, "Stop.on.first.error.", instance.isStopOnFirstError());
    add(result, "Overwrite.up.to.date.files.", instance.isOverwriteAll());
    add(result, "Delete.target.items.", instance.isDeleteMissingItems());
    add(result, "Create.empty.dirs.", instance.isCreateEmptyDirectories());
    add(result, "Prompt.on.local.overwrite.", instance.isPromptOnLocalOverwrite());
    result.add(new UsageDescriptor("Permissions.on.files." + instance.getFilePermissions()));
    result.add(new UsageDescriptor("Permissions.on.folders." + instance.getFolderPermissions()));
    result.add(new UsageDescriptor("Prompt.on.remote.overwrite." + instance.getPromptOnRemoteOverwrite()));

    add(result, "Notify.remote.changes.", instance.isNotifyRemoteChanges());
    add(result, "Show.warning.dialog.on.Remote.Host.", instance.isShowDialogOnRemoteDnD());

    result.add(new UsageDescriptor("Logging.verbosity." + instance.getTraceLevel()));
    return result;
  }

  /**
   * Booleans become a "yes"/"no" suffix, e.g. "Stop.on.first.error.yes".
   */
  private static void add(Set<UsageDescriptor> result, String prefix, boolean value) {
    result.add(new UsageDescriptor(prefix + (value ? "yes" : "no")));
  }
}
