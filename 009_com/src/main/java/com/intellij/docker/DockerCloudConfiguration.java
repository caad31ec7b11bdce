package com.intellij.docker;

import com.intellij.docker.agent.DockerAgentConfig;
import com.intellij.remoteServer.configuration.ServerConfiguration;

/**
 * The settings of a Docker server: the engine's API URL (a setting; tests point it at 127.0.0.1), the folder of its TLS
 * certificates and the Docker Machine it runs on, if any.
 */
public class DockerCloudConfiguration extends ServerConfiguration implements DockerAgentConfig {
  /**
   * The default is the engine's local Unix socket.
   */
  public static final String DEFAULT_API_URL = "unix:///var/run/docker.sock";

  /**
   * Starts at the default URL until set.
   */
  private String myApiUrl = DEFAULT_API_URL;
  /**
   * Null until set; the same holds for the machine below, where null means none.
   */
  private String myCertificatesPath;
  private String myMachine;

  @Override
  public String getApiUrl() {
    return myApiUrl;
  }

  public void setApiUrl(String apiUrl) {
    myApiUrl = apiUrl;
  }

  @Override
  public String getCertificatesPath() {
    return myCertificatesPath;
  }

  public void setCertificatesPath(String certificatesPath) {
    myCertificatesPath = certificatesPath;
  }

  public String getMachine() {
    return myMachine;
  }

  public void setMachine(String machine) {
    myMachine = machine;
  }
}
