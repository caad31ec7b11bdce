/*
 * Connects Docker-based skeleton generation to the remote SDK machinery: an SDK is claimed only
 * when its connection type is the Docker credentials type, and is then handed a
 * PyDockerSkeletonGenerator.
 */
package com.jetbrains.python.docker;

import com.intellij.docker.remote.DockerCredentialsType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PyRemoteSkeletonGeneratorFactory;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyDockerSkeletonGeneratorFactory extends PyRemoteSkeletonGeneratorFactory {
  @Override
  public boolean supports(@NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData) {
    // Compares by identity with the single instance returned by getInstance.
    return sdkAdditionalData.getRemoteConnectionType() == DockerCredentialsType.getInstance();
  }

  @Override
  public PyDockerSkeletonGenerator createRemoteSkeletonGenerator(@Nullable Project project,
                                                                 @Nullable Component ownerComponent,
                                                                 @NotNull Sdk sdk,
                                                                 @NotNull String skeletonPath) {
    // The owner component is not used; only project, skeleton path and SDK are passed on.
    return new PyDockerSkeletonGenerator(project, skeletonPath, sdk);
  }
}
