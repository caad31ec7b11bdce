/*
 * Registers plain Docker credentials as a Python remote-interpreter contribution that is its own
 * Python-language view. A connection is valid only when its account name is non-empty and names a
 * server registered under the Docker cloud type. Package management and remote process start are
 * reported off, while specific coverage attach and patch handling are on.
 */
package com.intellij.docker.remote.python;

import com.intellij.docker.DockerCloudType;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.DockerCredentialsType;
import com.intellij.docker.remote.DockerEditableCredentialsContribution;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.intellij.remote.ext.CredentialsTypeEx;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.jetbrains.python.remote.PyCredentialsContribution;

public class DockerCredentialsPythonContribution extends CredentialsLanguageContribution<PyCredentialsContribution> implements
                                                                                                                  PyCredentialsContribution<DockerCredentialsHolder>,
                                                                                                                  DockerEditableCredentialsContribution {
  @Override
  public CredentialsTypeEx getType() {
    return DockerCredentialsType.getInstance();
  }

  @Override
  public Class<PyCredentialsContribution> getLanguageContributionClass() {
    return PyCredentialsContribution.class;
  }

  @Override
  public PyCredentialsContribution getLanguageContribution() {
    // The class implements PyCredentialsContribution itself, so it returns itself here.
    return this;
  }

  @Override
  public boolean isValid(DockerCredentialsHolder connectionData) {
    String accountName = connectionData.getAccountName();
    // Null or empty account names short-circuit to false before the lookup; otherwise a matching
    // name under another server type still yields false.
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
