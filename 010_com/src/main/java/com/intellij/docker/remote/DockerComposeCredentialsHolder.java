package com.intellij.docker.remote;

import com.intellij.execution.configuration.EnvironmentVariablesData;
import org.jdom.Element;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Where a Docker Compose interpreter runs: the Docker server (by its name), the compose files, the service and the environment
 * docker-compose runs with.
 */
public class DockerComposeCredentialsHolder {
  /**
   * These attribute names are the stored format, and changing one loses saved settings.
   * ACCOUNT_NAME is the same key the Docker holder uses.
   */
  private static final String ACCOUNT_NAME = "DOCKER_ACCOUNT_NAME";
  private static final String SERVICE_NAME = "DOCKER_COMPOSE_SERVICE_NAME";
  private static final String PASS_PARENT_ENVS = "DOCKER_COMPOSE_PASS_PARENT_ENVS";
  private static final String FILE = "compose-file";
  private static final String ENV = "compose-env";

  private String myAccountName;
  private List<String> myComposeFilePaths = new ArrayList<>();
  private String myComposeServiceName;
  private EnvironmentVariablesData myEnvs = EnvironmentVariablesData.DEFAULT;

  public String getAccountName() {
    return myAccountName;
  }

  public void setAccountName(String accountName) {
    myAccountName = accountName;
  }

  @NotNull
  public List<String> getComposeFilePaths() {
    // This is the live list, so changes made through it are kept.
    return myComposeFilePaths;
  }

  public void setComposeFilePaths(@NotNull List<String> composeFilePaths) {
    // The list is copied, so later changes to the caller's list do not reach the holder.
    myComposeFilePaths = new ArrayList<>(composeFilePaths);
  }

  public String getComposeServiceName() {
    return myComposeServiceName;
  }

  public void setComposeServiceName(String composeServiceName) {
    myComposeServiceName = composeServiceName;
  }

  @NotNull
  public EnvironmentVariablesData getEnvs() {
    return myEnvs;
  }

  public void setEnvs(@NotNull EnvironmentVariablesData envs) {
    myEnvs = envs;
  }

  public void save(@NotNull Element element) {
    if (myAccountName != null) element.setAttribute(ACCOUNT_NAME, myAccountName);
    if (myComposeServiceName != null) element.setAttribute(SERVICE_NAME, myComposeServiceName);
    // This flag is always written, so an explicit false survives; load treats a missing attribute
    // as true.
    element.setAttribute(PASS_PARENT_ENVS, String.valueOf(myEnvs.isPassParentEnvs()));
    for (String path : myComposeFilePaths) element.addContent(new Element(FILE).setAttribute("path", path));
    myEnvs.getEnvs().forEach((name, value) -> element.addContent(new Element(ENV).setAttribute("name", name).setAttribute("value", value)));
  }

  public void load(@NotNull Element element) {
    myAccountName = element.getAttributeValue(ACCOUNT_NAME);
    myComposeServiceName = element.getAttributeValue(SERVICE_NAME);
    myComposeFilePaths = new ArrayList<>();
    // Each file is its own child element, read back in saved order; a child without "path" adds
    // null.
    for (Object file : element.getChildren(FILE)) myComposeFilePaths.add(((Element)file).getAttributeValue("path"));
    Map<String, String> envs = new LinkedHashMap<>();
    for (Object env : element.getChildren(ENV)) {
      envs.put(((Element)env).getAttributeValue("name"), ((Element)env).getAttributeValue("value"));
    }
    // Only the exact string "false" stops passing parent variables. The LinkedHashMap keeps the
    // saved order, and a repeated name keeps its last value.
    myEnvs = EnvironmentVariablesData.create(envs, !"false".equals(element.getAttributeValue(PASS_PARENT_ENVS)));
  }
}
