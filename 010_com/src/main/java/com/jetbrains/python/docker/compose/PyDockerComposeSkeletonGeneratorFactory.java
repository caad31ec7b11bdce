/*
 * Plugs Docker Compose interpreters into remote skeleton generation. supports accepts SDK data
 * whose connection type is the Docker Compose credentials type. The create method returns a
 * PyDockerComposeSkeletonGenerator built from the project, skeletons path and SDK.
 */
package com.jetbrains.python.docker.compose;

import com.intellij.docker.remote.DockerComposeCredentialsType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.docker.PyDockerComposeSkeletonGenerator;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PyRemoteSkeletonGeneratorFactory;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyDockerComposeSkeletonGeneratorFactory extends PyRemoteSkeletonGeneratorFactory {
  public boolean supports(@NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData) {
    // Compared by reference against the credentials type's single instance.
    return sdkAdditionalData.getRemoteConnectionType() == DockerComposeCredentialsType.getInstance();
  }

  @Override
  public PyDockerComposeSkeletonGenerator createRemoteSkeletonGenerator(@Nullable final Project project,
                                                                        @Nullable final Component ownerComponent,
                                                                        @NotNull Sdk sdk, @NotNull String skeletonsPath) {
    return new PyDockerComposeSkeletonGenerator(project, skeletonsPath, sdk);
  }
}
