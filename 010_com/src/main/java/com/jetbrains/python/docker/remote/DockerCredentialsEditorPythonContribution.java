/*
 * Gives the plain Docker credentials editor its Python side. It supplies the registered Python
 * credentials contribution and lists the images for a Docker configuration through DockerUtil.
 */
package com.jetbrains.python.docker.remote;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.remote.DockerCredentialsEditorLanguageContribution;
import com.intellij.docker.remote.python.DockerCredentialsPythonContribution;
import com.intellij.docker.remote.run.runtime.DockerUtil;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Credentials editor UI handling python-specific docker credentials.
 */
public class DockerCredentialsEditorPythonContribution
  extends DockerCredentialsEditorLanguageContribution<DockerCredentialsPythonContribution> {

  @NotNull
  public List<String[]> getImages(@NotNull DockerCloudConfiguration dockerCloudConfiguration) throws ServerRuntimeException {
    return DockerUtil.getNotTemplateImages(dockerCloudConfiguration);
  }

  @NotNull
  @Override
  public DockerCredentialsPythonContribution getLanguageContribution() {
    // Same extension lookup as the compose editor, for plain Docker credentials.
    return CredentialsLanguageContribution.EP_NAME
      .findExtension(DockerCredentialsPythonContribution.class);
  }
}
