// Stand-in for the host IDE's remote-server framework: a server connected through an agent. The agent's class (by name) is loaded in a class loader of its own over the
// connection's class path (parent: this class's loader) and called directly; its applications become deployments.
package com.intellij.remoteServer.util;

import com.intellij.remoteServer.agent.util.CloudRemoteApplication;
import com.intellij.remoteServer.configuration.ServerConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;
import com.intellij.remoteServer.runtime.ServerTaskExecutor;
import com.intellij.remoteServer.runtime.deployment.ServerRuntimeInstance;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

public abstract class CloudServerRuntimeInstance<DC extends DeploymentConfiguration, AG, SC extends ServerConfiguration>
  extends ServerRuntimeInstance<DC> {
  private final SC myConfiguration;
  private final ServerTaskExecutor myTaskExecutor;
  private final AgentTaskExecutor myAgentTaskExecutor = new AgentTaskExecutor();
  private final AG myAgent;

  protected CloudServerRuntimeInstance(SC configuration, ServerTaskExecutor taskExecutor, List<File> connectionClasspath,
                                       List<Class<?>> commonJarClasses, String specificsModuleName, String specificsJarPath,
                                       Class<AG> agentInterface, String agentClassName) throws Exception {
    myConfiguration = configuration;
    myTaskExecutor = taskExecutor;
    List<URL> urls = new ArrayList<>();
    for (File file : connectionClasspath) urls.add(file.toURI().toURL());
    // commonJarClasses, specificsModuleName and specificsJarPath are ignored here, so the agent
    // class must be found on connectionClasspath or through this class's own loader.
    ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), CloudServerRuntimeInstance.class.getClassLoader());
    myAgent = agentInterface.cast(Class.forName(agentClassName, true, loader).getDeclaredConstructor().newInstance());
  }

  /** Connects the agent; the callback hears of this instance once connected. */
  public abstract void connect(com.intellij.remoteServer.runtime.ServerConnector.ConnectionCallback<DC> callback);

  public AG getAgent() {
    return myAgent;
  }

  protected AgentTaskExecutor getAgentTaskExecutor() {
    return myAgentTaskExecutor;
  }

  public ServerTaskExecutor getTaskExecutor() {
    return myTaskExecutor;
  }

  public SC getConfiguration() {
    return myConfiguration;
  }

  protected List<CloudApplicationRuntime> getApplications() throws ServerRuntimeException {
    throw new UnsupportedOperationException();
  }

  protected abstract CloudApplicationRuntime createApplicationRuntime(CloudRemoteApplication application);

  @Override
  public void computeDeployments(ComputeDeploymentsCallback callback) {
    myTaskExecutor.submit(() -> {
      for (CloudApplicationRuntime runtime : getApplications()) {
        runtime.setDeploymentModel(callback.addDeployment(runtime.getApplicationName(), runtime, runtime.getStatus(), runtime.getStatusText()));
      }
      callback.succeeded();
    }, callback);
  }
}
