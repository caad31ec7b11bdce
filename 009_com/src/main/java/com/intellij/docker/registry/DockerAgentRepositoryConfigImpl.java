package com.intellij.docker.registry;

import com.intellij.docker.agent.DockerAgentRepositoryConfig;
import com.intellij.docker.agent.DockerAuthConfig;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository as the agent takes it: qualified by the registry's address (none for Docker Hub), with the registry's account.
 */
public class DockerAgentRepositoryConfigImpl implements DockerAgentRepositoryConfig {
  private final DockerRepositoryModel myModel;

  public DockerAgentRepositoryConfigImpl(@NotNull DockerRepositoryModel model) {
    myModel = model;
  }

  @Nullable
  @Override
  public DockerAuthConfig getAuthConfig() {
    DockerRegistry registry = myModel.getRegistry();
    // No registry: no credentials are sent.
    return registry == null ? null : registry.getAuthConfig();
  }

  @NotNull
  @Override
  public String getQualifiedRepository() {
    DockerRegistry registry = myModel.getRegistry();
    // No registry: the repository stays unqualified. Example: address "myhost:5000/" and
    // repository "team/app" give "myhost:5000/team/app"; the trailing slash is trimmed once to
    // avoid "//".
    return registry == null ? myModel.getRepository()
                            : StringUtil.trimEnd(registry.getAddress(), "/") + "/" + myModel.getRepository();
  }

  @Nullable
  @Override
  public String getTag() {
    // A blank tag is passed as null.
    return StringUtil.nullize(myModel.getTag(), true);
  }
}
