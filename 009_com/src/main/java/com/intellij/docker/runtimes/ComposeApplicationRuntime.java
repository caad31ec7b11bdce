package com.intellij.docker.runtimes;

import com.intellij.docker.compose.cli.AbstractDockerComposeCmdCliBuilder;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A compose application (one compose project) in the tree: its services hang under it, their containers under them.
 */
public abstract class ComposeApplicationRuntime extends DockerApplicationRuntime implements DockerParentRuntime {
  /**
   * Concurrent, since services are added as containers are found.
   */
  private final Map<String, ComposeServiceRuntime> myServices = ContainerUtil.newConcurrentMap();

  protected ComposeApplicationRuntime(@NotNull DockerRuntimeContext context, @NotNull String applicationId) {
    // No parent: a compose application sits at the top of its tree.
    super(context, applicationId, null);
  }

  @NotNull
  public abstract String getComposeProjectName();

  @NotNull
  public abstract List<File> getComposeFiles();

  @NotNull
  protected abstract RemoteDockerRuntime getRuntimeHelper() throws ServerRuntimeException;

  /** Runs the compose command line; the future ends with the process. */
  @NotNull
  public abstract CompletableFuture<Void> executeCli(@NotNull AbstractDockerComposeCmdCliBuilder<?> cliBuilder);

  @NotNull
  public List<Path> getComposeFilePaths() {
    return ContainerUtil.map(getComposeFiles(), File::toPath);
  }

  /** The services seen so far (each has had a container). */
  public String @NotNull [] getAllServiceNames() {
    // A snapshot of the names. A service is added only through findOrCreateService, so services
    // never seen stay out.
    return ArrayUtil.toStringArray(myServices.keySet());
  }

  @NotNull
  ComposeServiceRuntime findOrCreateService(@NotNull String serviceName) {
    // computeIfAbsent gives concurrent callers one runtime per service name.
    return myServices.computeIfAbsent(serviceName, name -> new ComposeServiceRuntime(getRuntimeContext(), this, name));
  }

  @Nullable
  ComposeServiceRuntime findService(@NotNull String serviceName) {
    return myServices.get(serviceName);
  }

  @Override
  public void childAdded(@NotNull DockerApplicationRuntime child) {
  }

  @Override
  public void childRemoved(@NotNull DockerApplicationRuntime child) {
  }

  @NotNull
  @Override
  public DockerApplicationRuntime asDockerRuntime() {
    return this;
  }

  @Nullable
  @Override
  public DeploymentStatus getStatus() {
    // Always DEPLOYED, whatever the state of its services' containers.
    return DeploymentStatus.DEPLOYED;
  }
}
