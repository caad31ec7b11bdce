// Stand-in for the host IDE's remote-server framework: the tree of the servers' view: a node per server (connected ones hold their deployments), a
// deployment's node holds the deployments whose runtime sits under its runtime.
package com.intellij.remoteServer.impl.runtime.ui.tree;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.impl.runtime.ui.RemoteServersViewContribution;
import com.intellij.remoteServer.runtime.ConnectionStatus;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.ServerConnection;
import com.intellij.remoteServer.runtime.ServerConnectionManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.impl.runtime.log.DeploymentLogManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.swing.JComponent;

public class ServersTreeStructure {
  private final Project myProject;
  private final RemoteServersViewContribution myContribution;
  private final ServersTreeNodeSelector myNodeSelector;

  public ServersTreeStructure(Project project, RemoteServersViewContribution contribution, ServersTreeNodeSelector nodeSelector) {
    myProject = project;
    myContribution = contribution;
    myNodeSelector = nodeSelector;
  }

  protected Project doGetProject() {
    return myProject;
  }

  public ServersTreeNodeSelector getNodeSelector() {
    return myNodeSelector;
  }

  /** The nodes under the root: the contribution's own, then a node per server. */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public List<AbstractTreeNode> getRootChildren() {
    List<AbstractTreeNode> result = new ArrayList<>(myContribution.createServerNodes(myProject));
    for (RemoteServer<?> server : myContribution.getRemoteServers()) result.add(new RemoteServerNode(myProject, server, this::createDeploymentNode));
    return result;
  }

  @SuppressWarnings("rawtypes")
  protected AbstractTreeNode createDeploymentNode(ServerConnection<?> connection, RemoteServerNode serverNode, Deployment deployment) {
    return new DeploymentNodeImpl(myProject, connection, serverNode, deployment, this::createDeploymentNode);
  }

  @FunctionalInterface
  public interface DeploymentNodeProducer {
    @SuppressWarnings("rawtypes")
    AbstractTreeNode createDeploymentNode(ServerConnection<?> connection, RemoteServerNode serverNode, Deployment deployment);
  }

  /** A node whose content is a log (or another component). */
  public interface LogProvidingNode {
    JComponent getComponent();
  }

  public static class RemoteServerNode extends AbstractTreeNode<RemoteServer<?>> {
    private final DeploymentNodeProducer myNodeProducer;

    public RemoteServerNode(Project project, RemoteServer<?> server, DeploymentNodeProducer nodeProducer) {
      super(project, server);
      myNodeProducer = nodeProducer;
    }

    public RemoteServer<?> getServer() {
      return getValue();
    }

    /** The top deployments of the connected server (those whose runtime sits under no other). */
    @SuppressWarnings("rawtypes")
    @Override
    public Collection<? extends AbstractTreeNode> getChildren() {
      List<AbstractTreeNode> result = new ArrayList<>();
      ServerConnection<?> connection = ServerConnectionManager.getInstance().getConnection(getServer());
      if (connection == null || connection.getStatus() != ConnectionStatus.CONNECTED) return result;
      for (Deployment deployment : connection.getDeployments()) {
        if (deployment.getParentRuntime() == null) result.add(myNodeProducer.createDeploymentNode(connection, this, deployment));
      }
      return result;
    }

    @Override
    protected void update(PresentationData presentation) {
      presentation.setPresentableText(getServer().getName());
      presentation.setIcon(getServer().getType().getIcon());
      ServerConnection<?> connection = ServerConnectionManager.getInstance().getConnection(getServer());
      presentation.setLocationString(connection == null ? ConnectionStatus.DISCONNECTED.getPresentableText() : connection.getStatusText());
    }
  }

  public static class DeploymentNodeImpl extends AbstractTreeNode<Deployment> implements DeploymentNode, LogProvidingNode {
    private final ServerConnection<?> myConnection;
    private final RemoteServerNode myServerNode;
    private final DeploymentNodeProducer myNodeProducer;

    public DeploymentNodeImpl(Project project, ServerConnection<?> connection, RemoteServerNode serverNode, Deployment value,
                              DeploymentNodeProducer nodeProducer) {
      super(project, value);
      myConnection = connection;
      myServerNode = serverNode;
      myNodeProducer = nodeProducer;
    }

    @Override
    public Deployment getDeployment() {
      return getValue();
    }

    @Override
    public ServerConnection<?> getConnection() {
      return myConnection;
    }

    public RemoteServerNode getServerNode() {
      return myServerNode;
    }

    /** Adds a node for each deployment whose runtime sits under this deployment's runtime. */
    @SuppressWarnings("rawtypes")
    protected void collectDeploymentChildren(List<AbstractTreeNode> result) {
      DeploymentRuntime runtime = getDeployment().getRuntime();
      if (runtime == null) return;
      for (Deployment deployment : myConnection.getDeployments()) {
        if (deployment.getParentRuntime() == runtime) result.add(myNodeProducer.createDeploymentNode(myConnection, myServerNode, deployment));
      }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Collection<? extends AbstractTreeNode> getChildren() {
      List<AbstractTreeNode> result = new ArrayList<>();
      collectDeploymentChildren(result);
      return result;
    }

    /** The deployment's main log. */
    @Override
    public JComponent getComponent() {
      DeploymentLogManager logManager = myConnection.getLogManager(getProject(), getDeployment());
      return logManager instanceof DeploymentLogManagerImpl ? ((DeploymentLogManagerImpl)logManager).getMainLoggingHandler().getComponent() : null;
    }

    @Override
    protected void update(PresentationData presentation) {
      Deployment deployment = getDeployment();
      presentation.setPresentableText(deployment.getPresentableName());
      if (deployment.getStatus() != null) presentation.setIcon(deployment.getStatus().getIcon());
      presentation.setLocationString(deployment.getStatusText());
    }
  }
}
