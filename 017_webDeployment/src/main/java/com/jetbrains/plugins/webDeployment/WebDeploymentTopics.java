package com.jetbrains.plugins.webDeployment;

import com.intellij.util.messages.Topic;

/**
 * The message bus topics of web deployment.
 */
public final class WebDeploymentTopics {
  /**
   * Subscribers hear here of deployment configuration changes.
   */
  public static final Topic<DeploymentConfigChangeListener> DEPLOYMENT_CONFIG = Topic.create("Deployment config", DeploymentConfigChangeListener.class);

  private WebDeploymentTopics() {
  }
}
