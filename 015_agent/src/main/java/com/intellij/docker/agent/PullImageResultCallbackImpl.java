package com.intellij.docker.agent;

import com.github.dockerjava.api.model.PullResponseItem;
import com.intellij.remoteServer.agent.util.CloudAgentLogger;

/** Follows the pull of an image from its registry. */
public class PullImageResultCallbackImpl extends ProgressResultCallbackBase<PullImageResultCallbackImpl, PullResponseItem> {
  public PullImageResultCallbackImpl(DockerAgentProgressCallback progressCallback, CloudAgentLogger logger, String qualifiedTag) {
    super(progressCallback, logger, qualifiedTag);
  }

  @Override
  protected String getDoneMessage(String qualifiedTag) {
    // The success message, e.g. "demo:1 pulled" for the tag demo:1; it is sent only when the
    // stream ends without error.
    return qualifiedTag + " pulled";
  }
}
