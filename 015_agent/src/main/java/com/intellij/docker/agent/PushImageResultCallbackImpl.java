package com.intellij.docker.agent;

import com.github.dockerjava.api.model.PushResponseItem;
import com.intellij.remoteServer.agent.util.CloudAgentLogger;

/** Follows the push of an image to its registry. */
public class PushImageResultCallbackImpl extends ProgressResultCallbackBase<PushImageResultCallbackImpl, PushResponseItem> {
  public PushImageResultCallbackImpl(DockerAgentProgressCallback progressCallback, CloudAgentLogger logger, String qualifiedTag) {
    super(progressCallback, logger, qualifiedTag);
  }

  @Override
  protected String getDoneMessage(String qualifiedTag) {
    // The success message, e.g. "demo:1 pushed" for the tag demo:1; it is sent only when the
    // stream ends without error.
    return qualifiedTag + " pushed";
  }
}
