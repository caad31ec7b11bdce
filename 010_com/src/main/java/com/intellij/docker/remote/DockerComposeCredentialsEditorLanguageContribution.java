package com.intellij.docker.remote;

import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.NotNull;

/**
 * What a language adds to the editor of Docker Compose credentials (registered as
 * com.intellij.docker.composeCredentialsEditorLanguageContribution), for its contribution of the Docker Compose connection kind.
 */
public abstract class DockerComposeCredentialsEditorLanguageContribution<C> {
  /**
   * The extension point name is the registration key; renaming it drops every registered
   * contribution.
   */
  public static final ExtensionPointName<DockerComposeCredentialsEditorLanguageContribution<?>> EP_NAME =
    ExtensionPointName.create("com.intellij.docker.composeCredentialsEditorLanguageContribution");

  @NotNull
  public abstract C getLanguageContribution();
}
