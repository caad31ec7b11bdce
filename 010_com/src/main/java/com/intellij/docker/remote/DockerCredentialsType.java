package com.intellij.docker.remote;

import com.intellij.remote.CredentialsType;
import com.intellij.remote.ext.CredentialsTypeEx;
import org.jdom.Element;

/** Interpreters in a fresh container of an image of a Docker server. */
public class DockerCredentialsType extends CredentialsType<DockerCredentialsHolder> implements CredentialsTypeEx {
  /**
   * The Docker Compose type also uses this as its default helpers path.
   */
  public static final String HELPERS_VOLUME_PATH = "/opt/.pycharm_helpers";
  public static final String DOCKER_PREFIX = "docker://";

  public DockerCredentialsType() {
    super("Docker", DOCKER_PREFIX);
  }

  /** The registered instance. */
  public static DockerCredentialsType getInstance() {
    // Null when the type is not registered.
    return CredentialsTypeEx.EP_NAME.findExtension(DockerCredentialsType.class);
  }

  /** E.g. docker://Docker/python:3 for the image python:3 of the server Docker. */
  @Override
  public String getCredentialsId(Object credentials) {
    DockerCredentialsHolder holder = (DockerCredentialsHolder)credentials;
    // The id changes when the server or image is renamed, and a null part shows as "null".
    return DOCKER_PREFIX + holder.getAccountName() + "/" + holder.getImageName();
  }

  /** The helpers are in the volume the containers get from the helpers container. */
  @Override
  public String getDefaultHelpersPath() {
    return HELPERS_VOLUME_PATH;
  }

  @Override
  public DockerCredentialsHolder createCredentials() {
    return new DockerCredentialsHolder();
  }

  @Override
  public void save(DockerCredentialsHolder credentials, Element element) {
    credentials.save(element);
  }

  @Override
  public DockerCredentialsHolder load(Element element) {
    DockerCredentialsHolder credentials = new DockerCredentialsHolder();
    credentials.load(element);
    return credentials;
  }
}
