/*
 * Adds Docker servers to the shared remote servers tool window by supplying the server list, the
 * tree structure, the empty-tree text, per-selection data and a log-node finder. The framework
 * calls these overrides; getData and createLogNodeSelector both work on
 * DockerTreeStructure.DockerDeploymentNode entries. getData relies on getSelectedRuntimes to turn
 * the tree selection into Docker runtimes. The contribution is offered only while the
 * "ide.service.view" registry flag is off.
 */
package com.intellij.docker.view;

import com.intellij.docker.DockerCloudType;
import com.intellij.docker.action.DockerDeleteProvider;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.runtimes.DockerApplicationRuntime;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.pom.Navigatable;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.remoteServer.impl.runtime.ui.RemoteServersViewContribution;
import com.intellij.remoteServer.impl.runtime.ui.ServersToolWindowContent;
import com.intellij.remoteServer.impl.runtime.ui.TreeNodeSelector;
import com.intellij.remoteServer.impl.runtime.ui.tree.ServersTreeNodeSelector;
import com.intellij.remoteServer.impl.runtime.ui.tree.ServersTreeStructure;
import com.intellij.remoteServer.impl.runtime.ui.tree.TreeBuilderBase;
import com.intellij.remoteServer.runtime.ServerConnection;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ui.StatusText;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerViewContribution extends RemoteServersViewContribution {
  /**
   * Returned by getContextHelpId as the help topic for the tool window.
   */
  @NonNls private static final String HELP_ID = "reference.docker.tool.window";

  @Override
  public List<RemoteServer<?>> getRemoteServers() {
    // Copies the manager's Docker servers into a new list, so callers may change the result
    // without touching the manager's collection.
    return new ArrayList<>(RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance()));
  }

  @Override
  public void setupAvailabilityListener(@NotNull Project project, @NotNull Runnable checkAvailability) {
  }

  @Override
  public void setupTree(final Project project, Tree tree, TreeBuilderBase builder) {
    // Clicking the link in the empty-tree text opens the settings page named after the Docker
    // cloud type.
    final ActionListener listener = event -> ShowSettingsUtil.getInstance().showSettingsDialog(project, DockerCloudType.getInstance().getPresentableName());
    StatusText emptyText = tree.getEmptyText();
    final SimpleTextAttributes attributes = StatusText.DEFAULT_ATTRIBUTES;

    // The text may contain a single <a>...</a> part that opens the Docker settings
    String LINK_START = "<a>";
    String LINK_END = "</a>";
    String text = DockerBundle.getText("DockerViewContribution.emptyText");
    // For "No servers. <a>Configure</a> now", before is "No servers. " and text becomes
    // "Configure</a> now". When "<a>" is absent, before is null and text stays whole.
    String before = StringUtil.substringBefore(text, LINK_START);
    if (before != null) {
      emptyText.appendText(before, attributes);
      text = StringUtil.trimStart(text, before + LINK_START);
    }
    // Continuing the example, after is " now" and trimEnd leaves "Configure" as the link text.
    // Without "</a>" the remaining text is shown plainly, with no link.
    String after = StringUtil.substringAfter(text, LINK_END);
    if (after != null) {
      String link = StringUtil.trimEnd(text, LINK_END + after);
      emptyText.appendText(link, SimpleTextAttributes.LINK_ATTRIBUTES, listener);
      emptyText.appendText(after, attributes);
    }
    else {
      emptyText.appendText(text, attributes);
    }
  }

  @Override
  @NotNull
  public List<AbstractTreeNode<?>> createServerNodes(Project project) {
    // Adds no top-level nodes of its own; the tree comes from the structure made in
    // createTreeStructure.
    return Collections.emptyList();
  }

  @Override
  @Nullable
  public Object getData(@NotNull String dataId, @NotNull ServersToolWindowContent content) {
    // A new delete provider is returned on each request.
    if (PlatformDataKeys.DELETE_ELEMENT_PROVIDER.is(dataId)) {
      return new DockerDeleteProvider();
    }
    else if (CommonDataKeys.NAVIGATABLE_ARRAY.is(dataId)) {
      Project project = content.getProject();
      // Builds navigation targets from the selected Docker runtimes and drops runtimes that return
      // no target, so an empty selection gives an empty array.
      return getSelectedRuntimes(content).stream()
        .map(runtime -> runtime.computeNavigatable(project))
        .filter(Objects::nonNull)
        .toArray(Navigatable[]::new);
    }
    else {
      // Every other data key is left unanswered.
      return null;
    }
  }

  @Override
  public ServersTreeStructure createTreeStructure(@NotNull Project project, @NotNull ServersTreeNodeSelector nodeSelector) {
    return new DockerTreeStructure(project, this, nodeSelector);
  }

  @Override
  public TreeNodeSelector createLogNodeSelector(ServerConnection<?> connection, String deploymentName, String logName) {
    // The selector visits only DockerDeploymentNode entries, as getNodeClass reports. On the node
    // that matches the connection and deployment name, it also selects the named log.
    return new TreeNodeSelector<DockerTreeStructure.DockerDeploymentNode>() {
      @Override
      public boolean visit(@NotNull final DockerTreeStructure.DockerDeploymentNode node) {
        boolean result = ServersToolWindowContent.isDeploymentNodeMatch(node, connection, deploymentName);
        if (result) {
          node.selectLog(logName);
        }
        return result;
      }

      @Override
      public Class<DockerTreeStructure.DockerDeploymentNode> getNodeClass() {
        return DockerTreeStructure.DockerDeploymentNode.class;
      }
    };
  }

  @Override
  protected String getContextHelpId() {
    return HELP_ID;
  }

  @Override
  public boolean canContribute(@NotNull Project project) {
    // Turns the contribution off whenever the registry flag is set, before the base class check is
    // made.
    return !Registry.is("ide.service.view") && super.canContribute(project);
  }

  @NotNull
  private List<DockerApplicationRuntime> getSelectedRuntimes(@NotNull ServersToolWindowContent content) {
    // Drops selected nodes that are not Docker deployment nodes and deployments whose runtime is
    // not a DockerApplicationRuntime.
    return content.getBuilder().getSelectedElements().stream()
      .map(node -> ObjectUtils.tryCast(node, DockerTreeStructure.DockerDeploymentNode.class))
      .filter(Objects::nonNull)
      .map(ServersTreeStructure.DeploymentNodeImpl::getDeployment)
      .map(deployment -> deployment.getRuntime())
      .map(runtime -> ObjectUtils.tryCast(runtime, DockerApplicationRuntime.class)).filter(Objects::nonNull)
      .collect(Collectors.toList());
  }
}
