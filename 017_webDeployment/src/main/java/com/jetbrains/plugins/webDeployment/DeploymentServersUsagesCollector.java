package com.jetbrains.plugins.webDeployment;

import com.intellij.internal.statistic.beans.UsageDescriptor;
import com.intellij.internal.statistic.eventLog.EventLogConfiguration;
import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import gnu.trove.TObjectIntHashMap;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import static com.intellij.openapi.util.text.StringUtil.isEmpty;
import static com.intellij.openapi.util.text.StringUtil.isEmptyOrSpaces;

/**
 * deployment.servers
 */
public class DeploymentServersUsagesCollector extends ProjectUsagesCollector {
  @NotNull
  @Override
  public String getGroupId() {
    return "deployment.servers";
  }

  @NotNull
  @Override
  public Set<UsageDescriptor> getUsages(@NotNull Project project) {
    List<WebServerConfig> servers = GroupedServersConfigManager.getInstance(project).getFlattenedServers();
    PublishConfig config = PublishConfig.getInstance(project);

    TObjectIntHashMap<String> usages = new TObjectIntHashMap<>();
    Set<UsageDescriptor> result = new HashSet<>();
    for (WebServerConfig server : servers) {
      // Only servers used in this project are counted.
      if (!server.isUsedInProject(project, config, true)) {
        continue;
      }

      AccessType accessType = server.getFileTransferConfig().getAccessType();
      String data = accessType.name();
      if (accessType == AccessType.SFTP) {
        // SFTP is split by auth type, giving keys like "SFTP.<AUTH_TYPE>".
        data += "." + server.getFileTransferConfig().getAuthType().name();
      }
      // increment() returns false when the key is absent, so the first occurrence is stored as 1.
      if (!usages.increment(data)) {
        usages.put(data, 1);
      }
      List<DeploymentPathMapping> mappings = config.getPathMappings(server.getId());
      int deployment = 0;
      int web = 0;
      for (DeploymentPathMapping mapping : mappings) {
        // A mapping without a local path counts in neither deploy nor web totals, yet still counts
        // in mappings.size().
        if (!isEmpty(mapping.getLocalPath())) {
          if (!isEmpty(mapping.getDeployPath()))
            deployment++;
          if (!isEmpty(mapping.getWebPath()))
            web++;
        }
      }
      // The server id is anonymized before reporting; a null id becomes an empty string first.
      FeatureUsageData feature =
        new FeatureUsageData()
          .addData("server", EventLogConfiguration.INSTANCE.anonymize(StringUtil.notNullize(server.getId())));

      result.add(
        new UsageDescriptor("mappings.together", mappings.size(), feature)
      );
      result.add(new UsageDescriptor("mappings.deploy", deployment, feature));
      result.add(new UsageDescriptor("mappings.web", web, feature));

      String root = server.getFileTransferConfig().getRootFolder();
      String type;
      if (isEmptyOrSpaces(root)) {
        type = "empty";
      }
      else if ("/".equals(root)) {
        type = "trivial";
      }
      else {
        type = "nontrivial";
      }
      // Root paths map to one of three buckets: blank or whitespace, exactly "/", anything else.
      result.add(new UsageDescriptor("root.path." + type));
    }

    // If no server was counted, per-server entries cannot exist either, so the empty set is
    // returned.
    if (usages.isEmpty()) {
      return Collections.emptySet();
    }
    // Adds one counted entry per access-type key, e.g. two FTP servers give ("FTP", 2).
    usages.forEachEntry((key, value) -> {
      result.add(new UsageDescriptor(key, value));
      return true;
    });
    return result;
  }
}
