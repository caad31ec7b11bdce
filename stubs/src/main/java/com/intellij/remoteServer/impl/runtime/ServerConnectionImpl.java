// Stand-in for the host IDE's remote-server framework: the connection to a server through its type's connector, on a task executor
// of its own. The deployments it lists are the ones it made (named by the server's runtime instance, renamed by the runtime once
// deployed) and the ones the server reports; each deployment's logs are kept by name.
package com.intellij.remoteServer.impl.runtime;

import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.ServerConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentImpl;
import com.intellij.remoteServer.impl.runtime.log.DeploymentLogManagerImpl;
import com.intellij.remoteServer.runtime.ConnectionStatus;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.ServerConnection;
import com.intellij.remoteServer.runtime.ServerConnector;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.remoteServer.runtime.deployment.ServerRuntimeInstance;
import com.intellij.util.ParameterizedRunnable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServerConnectionImpl<D extends DeploymentConfiguration> implements ServerConnection<D> {
  private final RemoteServer<?> myServer;
  private final ServerTaskExecutorImpl myExecutor;
  private volatile ConnectionStatus myStatus = ConnectionStatus.DISCONNECTED;
  private volatile String myStatusText = ConnectionStatus.DISCONNECTED.getPresentableText();
  private volatile ServerRuntimeInstance<D> myRuntimeInstance;
  private final Map<String, DeploymentImpl> myLocalDeployments = new LinkedHashMap<>();
  private Map<String, DeploymentImpl> myRemoteDeployments = new LinkedHashMap<>();
  private final Map<String, DeploymentLogManagerImpl> myLogManagers = new LinkedHashMap<>();

  public ServerConnectionImpl(RemoteServer<?> server) {
    myServer = server;
    myExecutor = new ServerTaskExecutorImpl(server.getName());
  }

  @Override
  public RemoteServer<?> getServer() {
    return myServer;
  }

  @Override
  public ConnectionStatus getStatus() {
    return myStatus;
  }

  @Override
  public String getStatusText() {
    return myStatusText;
  }

  @Override
  public void connect(Runnable onFinished) {
    if (myStatus == ConnectionStatus.CONNECTED) {
      onFinished.run();
      return;
    }
    myStatus = ConnectionStatus.CONNECTING;
    myStatusText = ConnectionStatus.CONNECTING.getPresentableText();
    createConnector(myServer).connect(new ServerConnector.ConnectionCallback<D>() {
      @Override
      public void connected(ServerRuntimeInstance<D> serverRuntimeInstance) {
        myRuntimeInstance = serverRuntimeInstance;
        myStatus = ConnectionStatus.CONNECTED;
        myStatusText = ConnectionStatus.CONNECTED.getPresentableText();
        computeDeployments(onFinished);
      }

      @Override
      public void errorOccurred(String errorMessage) {
        myStatus = ConnectionStatus.DISCONNECTED;
        myStatusText = "Error: " + errorMessage;
        onFinished.run();
      }
    });
  }

  @SuppressWarnings("unchecked")
  private <C extends ServerConfiguration> ServerConnector<D> createConnector(RemoteServer<C> server) {
    ServerType<C> type = server.getType();
    return (ServerConnector<D>)type.createConnector(server.getConfiguration(), myExecutor);
  }

  @Override
  public void disconnect() {
    ServerRuntimeInstance<D> instance = myRuntimeInstance;
    myRuntimeInstance = null;
    if (instance != null) instance.disconnect();
    synchronized (this) {
      myRemoteDeployments = new LinkedHashMap<>();
    }
    myStatus = ConnectionStatus.DISCONNECTED;
    myStatusText = ConnectionStatus.DISCONNECTED.getPresentableText();
  }

  @Override
  public void deploy(DeploymentTask<D> task, ParameterizedRunnable<String> onDeploymentStarted) {
    connect(() -> {
      ServerRuntimeInstance<D> instance = myRuntimeInstance;
      if (instance == null) return;
      String name = instance.getDeploymentName(task.getSource(), task.getConfiguration());
      DeploymentImpl deployment = new DeploymentImpl(this, name, DeploymentStatus.DEPLOYING, null, null);
      synchronized (this) {
        myLocalDeployments.put(name, deployment);
      }
      DeploymentLogManagerImpl logManager = getOrCreateLogManager(task.getProject(), deployment);
      onDeploymentStarted.run(name);
      instance.deploy(task, logManager, new ServerRuntimeInstance.DeploymentOperationCallback() {
        @Override
        public Deployment succeeded(DeploymentRuntime deploymentRuntime) {
          deployment.setRuntime(deploymentRuntime);
          deployment.setPresentableName(instance.getRuntimeDeploymentName(deploymentRuntime, task.getSource(), task.getConfiguration()));
          deployment.setStatus(DeploymentStatus.DEPLOYED, null);
          computeDeployments(() -> { });
          return deployment;
        }

        @Override
        public void errorOccurred(String errorMessage) {
          deployment.setStatus(DeploymentStatus.NOT_DEPLOYED, errorMessage);
          logManager.getMainLoggingHandler().print("Failed to deploy '" + name + "': " + errorMessage + "\n");
        }
      });
    });
  }

  @Override
  public void computeDeployments(Runnable onFinished) {
    ServerRuntimeInstance<D> instance = myRuntimeInstance;
    if (instance == null) {
      onFinished.run();
      return;
    }
    Map<String, DeploymentImpl> found = new LinkedHashMap<>();
    instance.computeDeployments(new ServerRuntimeInstance.ComputeDeploymentsCallback() {
      @Override
      public Deployment addDeployment(String deploymentName, DeploymentRuntime deploymentRuntime, DeploymentStatus deploymentStatus,
                                      String deploymentStatusText) {
        DeploymentImpl deployment;
        synchronized (ServerConnectionImpl.this) {
          deployment = myRemoteDeployments.get(deploymentName);
        }
        if (deployment == null || deployment.getRuntime() != deploymentRuntime) {
          deployment = new DeploymentImpl(ServerConnectionImpl.this, deploymentName, deploymentStatus, deploymentStatusText, deploymentRuntime);
        }
        else {
          deployment.setStatus(deploymentStatus, deploymentStatusText);
        }
        found.put(deploymentName, deployment);
        return deployment;
      }

      @Override
      public void succeeded() {
        synchronized (ServerConnectionImpl.this) {
          myRemoteDeployments = found;
        }
        onFinished.run();
      }

      @Override
      public void errorOccurred(String errorMessage) {
        myStatusText = "Error: " + errorMessage;
        onFinished.run();
      }
    });
  }

  /** The server's deployments, then the ones this connection made; a deployment it made stands for the server's one of its runtime. */
  @Override
  public synchronized Collection<Deployment> getDeployments() {
    java.util.Set<DeploymentRuntime> made = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    for (DeploymentImpl local : myLocalDeployments.values()) if (local.getRuntime() != null) made.add(local.getRuntime());
    List<Deployment> result = new ArrayList<>();
    for (DeploymentImpl remote : myRemoteDeployments.values()) if (!made.contains(remote.getRuntime())) result.add(remote);
    result.addAll(myLocalDeployments.values());
    return result;
  }

  @Override
  public synchronized DeploymentLogManager getLogManager(Project project, Deployment deployment) {
    return myLogManagers.get(deployment.getName());
  }

  public synchronized DeploymentLogManagerImpl getOrCreateLogManager(Project project, Deployment deployment) {
    return myLogManagers.computeIfAbsent(deployment.getName(), name -> new DeploymentLogManagerImpl(deployment.getPresentableName(), System.out));
  }

  @Override
  public void undeploy(Deployment deployment, Runnable onFinished) {
    DeploymentRuntime runtime = deployment.getRuntime();
    if (runtime == null) {
      onFinished.run();
      return;
    }
    deployment.setStatus(DeploymentStatus.UNDEPLOYING, null);
    myExecutor.submit(() -> runtime.undeploy(new DeploymentRuntime.UndeploymentTaskCallback() {
      @Override
      public void succeeded() {
        deployment.setStatus(DeploymentStatus.NOT_DEPLOYED, null);
        synchronized (ServerConnectionImpl.this) {
          myLocalDeployments.remove(deployment.getName());
        }
        computeDeployments(onFinished);
      }

      @Override
      public void errorOccurred(String errorMessage) {
        deployment.setStatus(DeploymentStatus.DEPLOYED, errorMessage);
        onFinished.run();
      }
    }));
  }
}
