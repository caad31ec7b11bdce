/*
 * Counts how often passive mode, hidden-file display and compatibility mode are on or off among
 * the project's FTP servers that pass isUsedInProject. Each count is reported as a usage
 * descriptor under the deployment.ftp.settings group. getUsages tallies keys in a Trove int map
 * through increaseKey, then copies each key and its count into the result set.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.internal.statistic.beans.UsageDescriptor;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.AdvancedOptionsConfig;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import gnu.trove.TObjectIntHashMap;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class FtpServerSettingsUsagesCollector extends ProjectUsagesCollector {

  @NotNull
  @Override
  public String getGroupId() {
    return "deployment.ftp.settings";
  }

  @NotNull
  @Override
  public Set<UsageDescriptor> getUsages(@NotNull Project project) {
    List<WebServerConfig> servers = GroupedServersConfigManager.getInstance(project).getFlattenedServers();
    PublishConfig publishConfig = PublishConfig.getInstance(project);
    TObjectIntHashMap<String> settingTypes = new TObjectIntHashMap<>();
    for (WebServerConfig server : servers) {
      // Only FTP is counted; FTPS and SFTP servers are skipped. Each counted server adds one to a
      // yes or no key per option, e.g. two passive servers give passiveMode.yes = 2.
      if (server.getAccessType() == AccessType.FTP && server.isUsedInProject(project, publishConfig, true)) {
        final AdvancedOptionsConfig options = server.getFileTransferConfig().getAdvancedOptions();
        increaseKey(settingTypes, "passiveMode." + (options.isPassiveMode() ? "yes" : "no"));
        increaseKey(settingTypes, "hiddenFiles." + (options.isShowHiddenFiles() ? "yes" : "no"));
        increaseKey(settingTypes, "compatibilityMode." + (options.isCompatibilityMode() ? "yes" : "no"));
      }
    }
    // With no qualifying server nothing was counted, and an empty set is returned.
    if (settingTypes.isEmpty()) {
      return Collections.emptySet();
    }
    Set<UsageDescriptor> result = new HashSet<>();
    settingTypes.forEachEntry((key, value) -> {
      result.add(new UsageDescriptor(key, value));
      // Returning true keeps forEachEntry going over all entries.
      return true;
    });
    return result;
  }

  private static void increaseKey(@NotNull TObjectIntHashMap<String> accessTypes, String key) {
    // increment returns false when the key is absent, so the first occurrence is stored as 1 and
    // later ones are incremented.
    if (!accessTypes.increment(key)) {
      accessTypes.put(key, 1);
    }
  }
}
