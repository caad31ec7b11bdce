package com.intellij.docker.agent;

import com.github.dockerjava.api.command.CreateContainerCmd;
import com.github.dockerjava.api.command.CreateContainerResponse;
import com.github.dockerjava.api.model.AuthConfig;
import com.github.dockerjava.api.model.ExposedPort;
import com.github.dockerjava.api.model.HealthCheck;
import com.github.dockerjava.api.model.HostConfig;
import com.github.dockerjava.api.model.Volume;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The settings of a container to create, kept as values (read from a JSON file, the docker run options or an inspected container)
 * and later merged into the engine's create command; it is a {@link CreateContainerCmd} so that the same parsers and transfers fill
 * both. It can't be run itself.
 */
public class CreateContainerCmdConfig implements CreateContainerCmd {
  /**
   * Every setting is null, meaning not set, until assigned. The only exception is the host config.
   */
  private AuthConfig myAuthConfig;
  private List<String> myAliases;
  private String[] myCmd;
  private HealthCheck myHealthcheck;
  private Boolean myArgsEscaped;
  private String myDomainName;
  private String[] myEntrypoint;
  private String[] myEnv;
  private ExposedPort[] myExposedPorts;
  private String myStopSignal;
  private Integer myStopTimeout;
  private String myHostName;
  private String myImage;
  private String myIpv4Address;
  private String myIpv6Address;
  private Map<String, String> myLabels;
  private String myMacAddress;
  private String myName;
  private String[] myPortSpecs;
  private String myUser;
  private Volume[] myVolumes;
  private String myWorkingDir;
  private Boolean myAttachStderr;
  private Boolean myAttachStdin;
  private Boolean myAttachStdout;
  private Boolean myNetworkDisabled;
  private Boolean myStdInOnce;
  private Boolean myStdinOpen;
  private Boolean myTty;
  private List<String> myOnBuild;
  /**
   * Starts as an empty host config, so getHostConfig is non-null until withHostConfig(null).
   */
  private HostConfig myHostConfig = HostConfig.newHostConfig();
  private String myPlatform;

  @Override
  public AuthConfig getAuthConfig() {
    return myAuthConfig;
  }

  @Override
  public List<String> getAliases() {
    return myAliases;
  }

  @Override
  public String[] getCmd() {
    return myCmd;
  }

  @Override
  public HealthCheck getHealthcheck() {
    return myHealthcheck;
  }

  @Override
  public Boolean getArgsEscaped() {
    return myArgsEscaped;
  }

  @Override
  public String getDomainName() {
    return myDomainName;
  }

  @Override
  public String[] getEntrypoint() {
    return myEntrypoint;
  }

  @Override
  public String[] getEnv() {
    return myEnv;
  }

  @Override
  public ExposedPort[] getExposedPorts() {
    return myExposedPorts;
  }

  @Override
  public String getStopSignal() {
    return myStopSignal;
  }

  /**
   * Null means not set; no default timeout is filled in.
   */
  @Override
  public Integer getStopTimeout() {
    return myStopTimeout;
  }

  @Override
  public String getHostName() {
    return myHostName;
  }

  @Override
  public String getImage() {
    return myImage;
  }

  @Override
  public String getIpv4Address() {
    return myIpv4Address;
  }

  @Override
  public String getIpv6Address() {
    return myIpv6Address;
  }

  @Override
  public Map<String, String> getLabels() {
    return myLabels;
  }

  @Override
  public String getMacAddress() {
    return myMacAddress;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public String[] getPortSpecs() {
    return myPortSpecs;
  }

  @Override
  public String getUser() {
    return myUser;
  }

  @Override
  public Volume[] getVolumes() {
    return myVolumes;
  }

  @Override
  public String getWorkingDir() {
    return myWorkingDir;
  }

  /**
   * These Boolean getters give null when unset, which differs from false. The is-prefixed names
   * come from CreateContainerCmd.
   */
  @Override
  public Boolean isAttachStderr() {
    return myAttachStderr;
  }

  @Override
  public Boolean isAttachStdin() {
    return myAttachStdin;
  }

  @Override
  public Boolean isAttachStdout() {
    return myAttachStdout;
  }

  @Override
  public Boolean isNetworkDisabled() {
    return myNetworkDisabled;
  }

  @Override
  public Boolean isStdInOnce() {
    return myStdInOnce;
  }

  @Override
  public Boolean isStdinOpen() {
    return myStdinOpen;
  }

  @Override
  public Boolean isTty() {
    return myTty;
  }

  @Override
  public List<String> getOnBuild() {
    return myOnBuild;
  }

  @Override
  public HostConfig getHostConfig() {
    return myHostConfig;
  }

  @Override
  public CreateContainerCmd withAuthConfig(AuthConfig value) {
    myAuthConfig = value;
    return this;
  }

  @Override
  public CreateContainerCmd withAliases(List<String> value) {
    myAliases = value;
    return this;
  }

  @Override
  public CreateContainerCmd withAliases(String... value) {
    // Arrays.asList gives a fixed-size list backed by the array. Later writes to the array show in
    // the aliases, and adding to the list throws.
    myAliases = value == null ? null : Arrays.asList(value);
    return this;
  }

  @Override
  public CreateContainerCmd withCmd(String... value) {
    // The array is stored as given, not copied. The same holds for the entrypoint, env, exposed
    // ports, port specs and volumes.
    myCmd = value == null ? null : value;
    return this;
  }

  @Override
  public CreateContainerCmd withCmd(List<String> value) {
    // A list is copied into a new array, so later changes to the list don't reach this config. The
    // other list overloads do the same.
    myCmd = value == null ? null : value.toArray(new String[0]);
    return this;
  }

  @Override
  public CreateContainerCmd withHealthcheck(HealthCheck value) {
    myHealthcheck = value;
    return this;
  }

  @Override
  public CreateContainerCmd withArgsEscaped(Boolean value) {
    myArgsEscaped = value;
    return this;
  }

  @Override
  public CreateContainerCmd withDomainName(String value) {
    myDomainName = value;
    return this;
  }

  @Override
  public CreateContainerCmd withEntrypoint(String... value) {
    myEntrypoint = value == null ? null : value;
    return this;
  }

  @Override
  public CreateContainerCmd withEntrypoint(List<String> value) {
    myEntrypoint = value == null ? null : value.toArray(new String[0]);
    return this;
  }

  @Override
  public CreateContainerCmd withEnv(String... value) {
    myEnv = value == null ? null : value;
    return this;
  }

  @Override
  public CreateContainerCmd withEnv(List<String> value) {
    myEnv = value == null ? null : value.toArray(new String[0]);
    return this;
  }

  @Override
  public CreateContainerCmd withExposedPorts(List<ExposedPort> value) {
    myExposedPorts = value == null ? null : value.toArray(new ExposedPort[0]);
    return this;
  }

  @Override
  public CreateContainerCmd withExposedPorts(ExposedPort... value) {
    myExposedPorts = value == null ? null : value;
    return this;
  }

  @Override
  public CreateContainerCmd withStopSignal(String value) {
    myStopSignal = value;
    return this;
  }

  @Override
  public CreateContainerCmd withStopTimeout(Integer value) {
    myStopTimeout = value;
    return this;
  }

  @Override
  public CreateContainerCmd withHostName(String value) {
    myHostName = value;
    return this;
  }

  @Override
  public CreateContainerCmd withImage(String value) {
    myImage = value;
    return this;
  }

  @Override
  public CreateContainerCmd withIpv4Address(String value) {
    myIpv4Address = value;
    return this;
  }

  @Override
  public CreateContainerCmd withIpv6Address(String value) {
    myIpv6Address = value;
    return this;
  }

  @Override
  public CreateContainerCmd withLabels(Map<String, String> value) {
    // The map is stored as given; the labels change with it.
    myLabels = value;
    return this;
  }

  @Override
  public CreateContainerCmd withMacAddress(String value) {
    myMacAddress = value;
    return this;
  }

  @Override
  public CreateContainerCmd withName(String value) {
    myName = value;
    return this;
  }

  @Override
  public CreateContainerCmd withPortSpecs(String... value) {
    myPortSpecs = value == null ? null : value;
    return this;
  }

  @Override
  public CreateContainerCmd withPortSpecs(List<String> value) {
    myPortSpecs = value == null ? null : value.toArray(new String[0]);
    return this;
  }

  @Override
  public CreateContainerCmd withUser(String value) {
    myUser = value;
    return this;
  }

  @Override
  public CreateContainerCmd withVolumes(Volume... value) {
    myVolumes = value == null ? null : value;
    return this;
  }

  @Override
  public CreateContainerCmd withVolumes(List<Volume> value) {
    myVolumes = value == null ? null : value.toArray(new Volume[0]);
    return this;
  }

  @Override
  public CreateContainerCmd withWorkingDir(String value) {
    myWorkingDir = value;
    return this;
  }

  @Override
  public CreateContainerCmd withAttachStderr(Boolean value) {
    myAttachStderr = value;
    return this;
  }

  @Override
  public CreateContainerCmd withAttachStdin(Boolean value) {
    myAttachStdin = value;
    return this;
  }

  @Override
  public CreateContainerCmd withAttachStdout(Boolean value) {
    myAttachStdout = value;
    return this;
  }

  @Override
  public CreateContainerCmd withNetworkDisabled(Boolean value) {
    myNetworkDisabled = value;
    return this;
  }

  @Override
  public CreateContainerCmd withStdInOnce(Boolean value) {
    myStdInOnce = value;
    return this;
  }

  @Override
  public CreateContainerCmd withStdinOpen(Boolean value) {
    myStdinOpen = value;
    return this;
  }

  @Override
  public CreateContainerCmd withTty(Boolean value) {
    myTty = value;
    return this;
  }

  @Override
  public CreateContainerCmd withOnBuild(List<String> value) {
    // Stored as given, with no copy and no conversion to an array.
    myOnBuild = value;
    return this;
  }

  @Override
  public CreateContainerCmd withHostConfig(HostConfig value) {
    // Replaces the whole host config, including anything already filled into the default one.
    myHostConfig = value;
    return this;
  }

  @Override
  public CreateContainerCmd withPlatform(String platform) {
    myPlatform = platform;
    return this;
  }

  @Override
  public CreateContainerResponse exec() {
    // A config only carries values. A real command from the engine's client must receive them and
    // run.
    throw new UnsupportedOperationException("A container configuration is not a command");
  }

  @Override
  public void close() {
  }
}
