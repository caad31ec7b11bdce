package com.intellij.docker.remote;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What a language adds to the editor of Docker credentials: the images the editor offers (registered as
 * com.intellij.docker.credentialsEditorLanguageContribution), for its contribution of the Docker connection kind.
 */
public abstract class DockerCredentialsEditorLanguageContribution<C> {
  /**
   * find goes through the registered contributions in order and takes the first that matches.
   */
  public static final ExtensionPointName<DockerCredentialsEditorLanguageContribution<?>> EP_NAME =
    ExtensionPointName.create("com.intellij.docker.credentialsEditorLanguageContribution");

  @NotNull
  public abstract C getLanguageContribution();

  /** The images of the server, each as its names. */
  @NotNull
  public abstract List<String[]> getImages(@NotNull DockerCloudConfiguration dockerCloudConfiguration) throws ServerRuntimeException;

  /** The registered editor contribution of the language contribution, or null. */
  public static DockerCredentialsEditorLanguageContribution<?> find(@NotNull Object languageContribution) {
    for (DockerCredentialsEditorLanguageContribution<?> contribution : EP_NAME.getExtensionList()) {
      // The match is by identity, so getLanguageContribution must return the very instance the
      // editor was given.
      if (contribution.getLanguageContribution() == languageContribution) return contribution;
    }
    return null;
  }
}
