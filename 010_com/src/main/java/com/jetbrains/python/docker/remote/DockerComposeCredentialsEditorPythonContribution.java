/*
 * Gives the Docker Compose credentials editor its Python contribution, taken from the extensions
 * registered for credentials languages.
 */
package com.jetbrains.python.docker.remote;

import com.intellij.docker.remote.DockerComposeCredentialsEditorLanguageContribution;
import com.intellij.docker.remote.python.DockerComposeCredentialsPythonContribution;
import com.intellij.remote.ext.CredentialsLanguageContribution;

import org.jetbrains.annotations.NotNull;

/**
 * Credentials editor UI handling python-specific docker compose credentials.
 */
public class DockerComposeCredentialsEditorPythonContribution
  extends DockerComposeCredentialsEditorLanguageContribution<DockerComposeCredentialsPythonContribution> {
  @NotNull
  @Override
  public DockerComposeCredentialsPythonContribution getLanguageContribution() {
    // The lookup returns the registered extension that is an instance of the Python Compose
    // contribution class.
    return CredentialsLanguageContribution.EP_NAME
      .findExtension(DockerComposeCredentialsPythonContribution.class);
  }
}
