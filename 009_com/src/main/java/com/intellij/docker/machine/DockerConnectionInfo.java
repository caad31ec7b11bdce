package com.intellij.docker.machine;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a Docker Machine's engine listens and the folder of its TLS certificates.
 */
public class DockerConnectionInfo {
  private final String myApiUrl;
  private final String myCertificatesPath;

  /**
   * The certificates path is null when docker-machine env named no DOCKER_CERT_PATH.
   */
  public DockerConnectionInfo(@NotNull String apiUrl, @Nullable String certificatesPath) {
    myApiUrl = apiUrl;
    myCertificatesPath = certificatesPath;
  }

  @NotNull
  public String getApiUrl() {
    return myApiUrl;
  }

  @Nullable
  public String getCertificatesPath() {
    return myCertificatesPath;
  }
}
