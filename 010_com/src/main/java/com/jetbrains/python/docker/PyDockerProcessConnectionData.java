/*
 * Holds the connection details for running a Python interpreter through Docker. The shared SDK
 * data goes to the base class, while the image, container and account names are read on demand
 * from a Docker credentials holder.
 */
package com.jetbrains.python.docker;

import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.openapi.diagnostic.Logger;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyDockerProcessConnectionData extends PyBaseDockerProcessConnectionData {
  private static final Logger LOG = Logger.getInstance(PyDockerProcessConnectionData.class);

  /**
   * Stored as given, not copied, so every getter reads the holder's current values at call time.
   */
  @NotNull private final DockerCredentialsHolder myDockerCredentialsHolder;

  public PyDockerProcessConnectionData(@NotNull PyRemoteSdkAdditionalDataBase commonCredentials,
                                       @NotNull DockerCredentialsHolder credentials) {
    super(commonCredentials);
    myDockerCredentialsHolder = credentials;
  }

  @NotNull
  @Override
  public String getId() {
    // The id depends only on the image name, so two connections that share an image but differ in
    // container or account get the same id. The value is the decimal text of the string hash and
    // may be negative.
    return String.valueOf(getImage().hashCode());
  }

  @NotNull
  public static PyDockerProcessConnectionData from(@NotNull PyRemoteSdkAdditionalDataBase commonCredentials,
                                                   @NotNull DockerCredentialsHolder dockerCredentials) {
    return new PyDockerProcessConnectionData(commonCredentials, dockerCredentials);
  }


  @NotNull
  public String getImage() {
    return myDockerCredentialsHolder.getImageName();
  }

  @Nullable
  public String getContainerName() {
    return myDockerCredentialsHolder.getContainerName();
  }

  @Override
  protected String getDockerAccountName() {
    return myDockerCredentialsHolder.getAccountName();
  }
}
