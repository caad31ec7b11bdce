package com.intellij.docker.runtimes;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.remoteServer.util.ServerRuntimeException;

/** Compose runtimes built as the runtimes cache builds them, with no engine behind them, for the tests of their users. */
public final class ComposeRuntimesFixture {
  /** A container of SERVICE under the compose deployment runtime of TASK's compose file. */
  public static DockerApplicationRuntime container(DeploymentTask<DockerDeploymentConfiguration> task, String service)
    throws ServerRuntimeException {
    ComposeDeploymentRuntime deployment = new DockerRuntimesCache(null, null).createComposeRuntime(task, null);
    return new DockerApplicationRuntime(null, service + "-1", deployment.findOrCreateService(service));
  }
}
