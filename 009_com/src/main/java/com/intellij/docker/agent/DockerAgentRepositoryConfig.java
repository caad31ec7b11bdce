package com.intellij.docker.agent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A repository to push to or pull from: "registry/namespace/name", a tag and the credentials (none: anonymous). */
public interface DockerAgentRepositoryConfig {
  @Nullable
  DockerAuthConfig getAuthConfig();

  @NotNull
  String getQualifiedRepository();

  @Nullable
  String getTag();

  /** "repository:tag", or the repository alone without a tag. */
  default String getQualifiedTag() {
    String tag = getTag();
    // For example, "host:5000/team/app" with tag "1.0" gives "host:5000/team/app:1.0". A null tag
    // gives the repository alone, with no ":latest".
    return tag == null ? getQualifiedRepository() : getQualifiedRepository() + ":" + tag;
  }
}
