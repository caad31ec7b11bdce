package com.intellij.docker.runtimes;

import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One service of a compose application; the containers compose made for it hang under it.
 */
public class ComposeServiceRuntime extends DockerApplicationRuntime implements DockerParentRuntime {
  private final ComposeApplicationRuntime myApplication;
  private final String myServiceName;
  /**
   * Synchronized and insertion-ordered. Iterating it needs the set's lock.
   */
  private final Set<DockerApplicationRuntime> myContainers = Collections.synchronizedSet(new LinkedHashSet<>());

  ComposeServiceRuntime(@NotNull DockerRuntimeContext context, @NotNull ComposeApplicationRuntime application, @NotNull String serviceName) {
    // The id is the application name, a slash and the service, e.g. "Docker-compose: shop/web".
    super(context, application.getApplicationName() + "/" + serviceName, application);
    myApplication = application;
    myServiceName = serviceName;
  }

  @NotNull
  public String getServiceName() {
    return myServiceName;
  }

  void addContainer(@NotNull DockerApplicationRuntime container) {
    // Only sets the parent. myContainers changes only in childAdded and childRemoved.
    container.setParent(this);
  }

  @Override
  public void childAdded(@NotNull DockerApplicationRuntime child) {
    myContainers.add(child);
  }

  @Override
  public void childRemoved(@NotNull DockerApplicationRuntime child) {
    myContainers.remove(child);
  }

  @NotNull
  @Override
  public DockerApplicationRuntime asDockerRuntime() {
    return this;
  }

  /** Deployed while one of its containers runs. */
  @NotNull
  DockerRuntimesManagerService.ComposeServiceStatus getContainerStatus() {
    List<DockerApplicationRuntime> containers;
    // Copied under the lock so each container's getStatus runs outside it.
    synchronized (myContainers) {
      containers = new ArrayList<>(myContainers);
    }
    return ContainerUtil.exists(containers, container -> container.getStatus() == DeploymentStatus.DEPLOYED)
           ? DockerRuntimesManagerService.ComposeServiceStatus.DEPLOYED
           : DockerRuntimesManagerService.ComposeServiceStatus.NOT_DEPLOYED;
  }

  @Nullable
  @Override
  public DeploymentStatus getStatus() {
    return getContainerStatus() == DockerRuntimesManagerService.ComposeServiceStatus.DEPLOYED
           ? DeploymentStatus.DEPLOYED : DeploymentStatus.NOT_DEPLOYED;
  }

  /** The application's first compose file. */
  @Nullable
  @Override
  public Navigatable computeNavigatable(@NotNull Project project) {
    // Null when the application has no compose files or the first one is not found locally. The
    // file opens at offset 0.
    File composeFile = ContainerUtil.getFirstItem(myApplication.getComposeFiles());
    VirtualFile file = composeFile == null ? null : LocalFileSystem.getInstance().findFileByIoFile(composeFile);
    return file == null ? null : PsiNavigationSupport.getInstance().createNavigatable(project, file, 0);
  }
}
