package com.jetbrains.python.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.sdk.skeletons.PySkeletonGenerator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;

/**
 * Makes the skeleton generator of a remote SDK: a connection kind may register its own (Pythonid.remoteSkeletonGeneratorFactory);
 * the SSH, web deployment and Vagrant kinds run the generator over SSH.
 */
public abstract class PyRemoteSkeletonGeneratorFactory {
  /**
   * Extension point for connection kinds with their own generator. Registered factories are asked
   * in registration order.
   */
  public static final ExtensionPointName<PyRemoteSkeletonGeneratorFactory> EP_NAME =
    ExtensionPointName.create("Pythonid.remoteSkeletonGeneratorFactory");

  /**
   * Fallback that accepts any data. It is not registered on the extension point, so it is used
   * only when no registered factory supports the data.
   */
  private static final PyRemoteSkeletonGeneratorFactory SSH = new PyRemoteSkeletonGeneratorFactory() {
    @Override
    public boolean supports(@NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData) { return true; }

    @NotNull
    @Override
    public PySkeletonGenerator createRemoteSkeletonGenerator(@Nullable Project project, @Nullable Component ownerComponent, @NotNull Sdk sdk,
                                                             String skeletonsPath) throws ExecutionException {
      return new PyRemoteSkeletonGenerator(project, ownerComponent, skeletonsPath, sdk);
    }
  };

  public abstract boolean supports(@NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData);

  @NotNull
  public abstract PySkeletonGenerator createRemoteSkeletonGenerator(@Nullable Project project, @Nullable Component ownerComponent,
                                                                    @NotNull Sdk sdk, String skeletonsPath) throws ExecutionException;

  /** The registered factory that takes the data, else the SSH one. */
  @NotNull
  public static PyRemoteSkeletonGeneratorFactory getInstance(@NotNull PyRemoteSdkAdditionalData data) {
    // The first supporting factory wins, so when several match, the registration order decides.
    for (PyRemoteSkeletonGeneratorFactory factory : EP_NAME.getExtensionList()) if (factory.supports(data)) return factory;
    return SSH;
  }
}
