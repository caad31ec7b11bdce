package com.intellij.docker.remote;

import com.intellij.remote.CredentialsType;
import com.intellij.remote.ext.CredentialsTypeEx;
import org.jdom.Element;

/** Interpreters in a service of Docker Compose files, run on a Docker server. */
public class DockerComposeCredentialsType extends CredentialsType<DockerComposeCredentialsHolder> implements CredentialsTypeEx {
  public static final String DOCKER_COMPOSE_PREFIX = "docker-compose://";

  public DockerComposeCredentialsType() {
    super("Docker Compose", DOCKER_COMPOSE_PREFIX);
  }

  /** The registered instance. */
  public static DockerComposeCredentialsType getInstance() {
    // Null when the type is not registered.
    return CredentialsTypeEx.EP_NAME.findExtension(DockerComposeCredentialsType.class);
  }

  /** E.g. docker-compose://Docker//app/docker-compose.yml:web for the service web of the file on the server Docker. */
  @Override
  public String getCredentialsId(Object credentials) {
    DockerComposeCredentialsHolder holder = (DockerComposeCredentialsHolder)credentials;
    // Paths are joined with "," here, not the ";" the editor uses. A null server or service name
    // shows as "null" in the id.
    return DOCKER_COMPOSE_PREFIX + holder.getAccountName() + "/" + String.join(",", holder.getComposeFilePaths()) + ":" +
           holder.getComposeServiceName();
  }

  /** The helpers are in the volume the containers get from the helpers container. */
  @Override
  public String getDefaultHelpersPath() {
    // This is the same default helpers path as plain Docker credentials.
    return DockerCredentialsType.HELPERS_VOLUME_PATH;
  }

  @Override
  public DockerComposeCredentialsHolder createCredentials() {
    return new DockerComposeCredentialsHolder();
  }

  @Override
  public void save(DockerComposeCredentialsHolder credentials, Element element) {
    credentials.save(element);
  }

  @Override
  public DockerComposeCredentialsHolder load(Element element) {
    // Load always fills a new holder, so no state carries over from earlier credentials.
    DockerComposeCredentialsHolder credentials = new DockerComposeCredentialsHolder();
    credentials.load(element);
    return credentials;
  }
}
