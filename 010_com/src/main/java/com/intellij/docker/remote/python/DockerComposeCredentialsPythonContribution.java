/*
 * Registers Docker Compose credentials as a Python remote-interpreter contribution, with one
 * object serving both as the credentials contribution and as its own Python-language view. A
 * connection is valid only when its account name is non-empty and matches a server registered in
 * RemoteServersManager under the Docker cloud type. The remaining flags turn off package
 * management and remote process start, and turn on specific coverage attach and patch handling.
 */
package com.intellij.docker.remote.python;

import com.intellij.docker.DockerCloudType;
import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.DockerComposeCredentialsType;
import com.intellij.docker.remote.DockerEditableCredentialsContribution;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.intellij.remote.ext.CredentialsTypeEx;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.jetbrains.python.remote.PyCredentialsContribution;

public class DockerComposeCredentialsPythonContribution extends CredentialsLanguageContribution<PyCredentialsContribution> implements
                                                                                                          PyCredentialsContribution<DockerComposeCredentialsHolder>,
                                                                                                          DockerEditableCredentialsContribution {

  @Override
  public CredentialsTypeEx getType() {
    return DockerComposeCredentialsType.getInstance();
  }

  @Override
  public Class<PyCredentialsContribution> getLanguageContributionClass() {
    return PyCredentialsContribution.class;
  }

  @Override
  public PyCredentialsContribution getLanguageContribution() {
    // Returns the same instance, since the class also implements PyCredentialsContribution.
    return this;
  }

  @Override
  public boolean isValid(DockerComposeCredentialsHolder connectionData) {
    String accountName = connectionData.getAccountName();
    // StringUtil.isNotEmpty is false for null or empty text, so the server lookup is skipped then;
    // a name registered only under another server type also fails.
    return StringUtil.isNotEmpty(accountName) && RemoteServersManager.getInstance().findByName(accountName, DockerCloudType.getInstance()) != null;
  }

  @Override
  public boolean isPackageManagementEnabled() {
    return false;
  }

  @Override
  public boolean isSpecificCoverageAttach() {
    return true;
  }

  @Override
  public boolean isSpecificCoveragePatch() {
    return true;
  }

  @Override
  public boolean isRemoteProcessStartSupported() {
    return false;
  }
}
