package com.intellij.docker.compose.configuration.beans.v2;

import com.intellij.docker.compose.configuration.beans.common.DockerComposeServiceBase;
import com.intellij.docker.compose.configuration.beans.common.DockerComposeServiceBuilder;

/** Fills a service of a version 2 override file. */
public class DockerComposeServiceV2Builder extends DockerComposeServiceBuilder<DockerComposeServiceBase, DockerComposeServiceV2Builder> {
  /**
   * Package-private: made by the version 2 configuration builder for one of its services.
   */
  DockerComposeServiceV2Builder(DockerComposeServiceBase service) {
    super(service);
  }

  @Override
  protected DockerComposeServiceV2Builder getThis() {
    return this;
  }
}
