/*
 * Builds a plain-text troubleshooting report of a project's deployment configuration by appending
 * key : value lines to one StringBuilder. collectInfo creates the buffer and delegates to
 * collectDeployment. That method always writes the section header. Only when the plugin is
 * installed and enabled does it write the default server and walk the grouped server list, sending
 * each server through writeServerStatus. Groups are framed by their own header and a closing row
 * of asterisks. The additionalSettings flag is passed down, so the global options block and the
 * per-protocol server options appear only when it is true.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.Project;
import com.intellij.troubleshooting.TroubleInfoCollector;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.ExcludedPath;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerGroupingWrap;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeploymentTroubleInfoCollector implements TroubleInfoCollector {
  @Override
  @NotNull
  public String collectInfo(@NotNull Project project) {
    // 2000 is only the starting capacity; the builder grows if the report is longer.
    StringBuilder output = new StringBuilder(2000);
    // Passing true includes the global options and the protocol-specific server options;
    // collectDeployment is public and accepts false to leave them out.
    collectDeployment(project, output, true);
    return output.toString();
  }

  @Override
  public String toString() {
    return "Deployment";
  }

  public static void collectDeployment(@NotNull Project project, @NotNull StringBuilder output, boolean additionalSettings) {
    output.append("=====DEPLOYMENT SETTINGS=====\n");
    PluginId id = PluginId.getId("017_webDeployment");
    IdeaPluginDescriptor ideaPluginDescriptor = PluginManager.getPlugin(id);
    // If the plugin id is unknown, not installed or disabled, the report holds only the header
    // line and no project settings are read.
    if (PluginManager.isPluginInstalled(id) && ideaPluginDescriptor != null && ideaPluginDescriptor.isEnabled()) {
      final PublishConfig publishConfig = PublishConfig.getInstance(project);
      List<WebServerGroupingWrap> wraps = GroupedServersConfigManager.getInstance(project).getGroupedServers();

      //HEADER INFO
      appendEntry("Default Server", publishConfig.getDefaultServerOrGroupName(), output);

      // config writing
      for (WebServerGroupingWrap wrap : wraps) {
        // A single-server wrap is printed directly; anything else is treated as a group whose
        // servers each get a full block, nested between the group header and a line of asterisks.
        if (wrap.isSingleServer()) {
          writeServerStatus(output, additionalSettings, publishConfig, wrap.getAsSingleServer());
        } else {
          output.append("** Group ").append(wrap.getName()).append("**\n");
          appendEntry("Project level", wrap.isProjectLevel(), output);
          for (WebServerConfig webServerConfig : wrap.getServers()) {
            writeServerStatus(output, additionalSettings, publishConfig, webServerConfig);
          }
          output.append("*********\n");
        }
      }
      // additional settings
      if (additionalSettings) {
        // These options come from the project-wide PublishConfig, so they are written once, after
        // all servers, not per server.
        output.append("=====ADDITIONAL SETTINGS=====\n");
        appendEntry("Exclude items by name", publishConfig.getExcludeMask(), output);
        appendEntry("Operations logging", publishConfig.getTraceLevel().name(), output);
        appendEntry("Stop operation on the first error", publishConfig.isStopOnFirstError(), output);
        appendEntry("Overwrite up-to-date files", publishConfig.isOverwriteAll(), output);
        appendEntry("Preserve file timestamps", publishConfig.isPreserveTimestamps(), output);
        appendEntry("Delete target items when source do not exist", publishConfig.isDeleteMissingItems(), output);
        appendEntry("Create empty directories", publishConfig.isCreateEmptyDirectories(), output);
        appendEntry("Prompt when overwriting or deleting local items", publishConfig.isPromptOnLocalOverwrite(), output);
        appendEntry("Upload changed files automatically", publishConfig.getAutoUploadState().getPresentableName(), output);
        appendEntry("Upload external changes", publishConfig.isAutoUploadExternalChanges(), output);
        appendEntry("Override default permissions on files", publishConfig.getFilePermissions(), output);
        appendEntry("Override default permissions on folders", publishConfig.getFolderPermissions(), output);
        appendEntry("Warn when uploading over newer file", publishConfig.getPromptOnRemoteOverwrite().name(), output);
        appendEntry("Notify of remote changes", publishConfig.isNotifyRemoteChanges(), output);
      }
    }
  }

  private static void writeServerStatus(@NotNull StringBuilder output, boolean additionalSettings, PublishConfig publishConfig,
                                        WebServerConfig webServerConfig) {
    // The dashed line separates consecutive server blocks, including servers inside a group.
    output.append("------------------------\n");
    FileTransferConfig transferConfig = webServerConfig.getFileTransferConfig();
    appendEntry("Server name", webServerConfig.getName(), output);
    appendEntry("Server type", transferConfig.getAccessType().getTitle(), output);
    appendEntry("Project level", webServerConfig.isProjectLevel(), output);
    appendEntry("Host", transferConfig.getHost(), output);
    appendEntry("Port", transferConfig.getPort(), output);
    // Paths and URLs use the quoted form so empty values or surrounding spaces stay visible, e.g.
    // an empty root prints as Root path : "".
    appendEscapedEntry("Root path", transferConfig.getRootFolder(), output);
    appendEscapedEntry("Web URL", webServerConfig.getUrl(), output);
    List<DeploymentPathMapping> mappings = publishConfig.getPathMappings(webServerConfig.getId());
    // An empty value turns this into a heading line, Mappings : , under which each local and
    // deploy path pair follows in quotes.
    appendEntry("Mappings", "", output);
    for (DeploymentPathMapping mapping : mappings) {
      appendEscapedMappingEntry(mapping.getLocalPath(), mapping.getDeployPath(), output);
    }
    appendEntry("Excluded paths", "", output);
    List<ExcludedPath> excludedMappings = publishConfig.getExcludedPaths(webServerConfig.getId());
    for (ExcludedPath mapping : excludedMappings) {
      // Excluded paths have no target, so the second quoted field is always empty, giving lines
      // like "x" : "".
      appendEscapedMappingEntry(mapping.getPath(), "", output);
    }
    AccessType serverType = webServerConfig.getFileTransferConfig().getAccessType();
    // Local and mounted servers get no transport options; every other access type, when
    // additionalSettings is on, gets its protocol-specific lines plus the shared encoding,
    // connection and keep-alive lines below.
    if (additionalSettings && !(serverType == AccessType.LOCAL || serverType == AccessType.MOUNT)) {
      if (serverType == AccessType.SFTP) {
        appendEntry("Auth Type", webServerConfig.getFileTransferConfig().getAuthType().toString(), output);
        appendEntry("Ignore info messages", transferConfig.getAdvancedOptions().isMuteSftpMessages(), output);
      }
      if(serverType == AccessType.FTP){
        appendEntry("Compatibility mode", transferConfig.getAdvancedOptions().isCompatibilityMode(), output);
      }
      if(serverType == AccessType.FTPS){
        appendEntry("Protect data chanel", transferConfig.getAdvancedOptions().getDataChannelProtectionLevel().getPresentableValue(), output);
      }
      // FTP and FTPS share these options, so they are written once for both, after the
      // single-protocol lines.
      if (serverType == AccessType.FTP || serverType == AccessType.FTPS) {
        appendEntry("Passive mode", transferConfig.getAdvancedOptions().isPassiveMode(), output);
        appendEntry("Show and process hidden files", transferConfig.getAdvancedOptions().isShowHiddenFiles(), output);
        appendEntry("Retrieve accurate files timestamps", transferConfig.getAdvancedOptions().getAccurateTimestamps().name(), output);
        appendEntry("Use keep alive command", transferConfig.getAdvancedOptions().getKeepAliveFtpCommand().getCommand(), output);
        appendEntry("Always use LIST command", transferConfig.getAdvancedOptions().isForceListCommand(), output);
      }
      appendEntry("Control encoding", transferConfig.getAdvancedOptions().getControlEncoding(), output);
      int connections = transferConfig.getAdvancedOptions().getMaxConnections();
      // A limit stored as Integer.MAX_VALUE is reported as 0 rather than as the raw maximum.
      appendEntry("Limit concurrent connections", connections == Integer.MAX_VALUE ? 0 : connections, output);
      // Integer division by 1000 gives whole seconds to match the label, truncating, e.g. 2500
      // becomes 2.
      appendEntry("Send keep alive messages each (s)", transferConfig.getAdvancedOptions().getKeepAliveTimeout() / 1000, output);
    }
  }

  public static void appendEntry(@Nullable String key, @Nullable String value, @NotNull StringBuilder output) {
    // StringBuilder.append writes a null key or value as the text null, so a missing setting shows
    // up in the report instead of failing.
    output.append(key).append(" : ").append(value).append("\n");
  }

  /**
   * The int and boolean overloads convert with String.valueOf so every entry goes through the same
   * key : value format.
   */
  private static void appendEntry(@Nullable String key, int value, @NotNull StringBuilder output) {
    appendEntry(key, String.valueOf(value), output);
  }

  private static void appendEntry(@Nullable String key, boolean value, @NotNull StringBuilder output) {
    appendEntry(key, String.valueOf(value), output);
  }

  private static void appendEscapedEntry(@Nullable String key, @Nullable String value, @NotNull StringBuilder output) {
    output.append(key).append(" : \"").append(value).append("\"\n");
  }

  private static void appendEscapedMappingEntry(@Nullable String key, @Nullable String value, @NotNull StringBuilder output) {
    // Both sides are quoted; a null side appears as null inside the quotes.
    output.append("\"").append(key).append("\" : \"").append(value).append("\"\n");
  }
}
