package com.intellij.docker.agent;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An image reference "[registry/][namespace/]repository[:tag]". The first part is the registry when it has a '.' or ':' or is
 * "localhost"; a reference without a tag means "latest".
 */
public final class DockerRepoTag implements Cloneable {
  public static final String LATEST = "latest";

  private String myRegistry;
  private String myNamespace;
  private String myRepository;
  private String myTag;

  /**
   * Instances come only from fromString and clone.
   */
  private DockerRepoTag(String registry, String namespace, String repository, String tag) {
    myRegistry = registry;
    myNamespace = namespace;
    myRepository = repository;
    myTag = tag;
  }

  @NotNull
  public static DockerRepoTag fromString(@NotNull String reference) {
    String rest = reference;
    String tag = null;
    int lastSlash = rest.lastIndexOf('/');
    // Only a colon after the last slash starts a tag, so the port in "host:5000/app" stays part of
    // the registry, while "host:5000/app:1.0" has tag "1.0".
    int colon = rest.lastIndexOf(':');
    if (colon > lastSlash) {
      // A trailing ':' gives an empty tag, which getTagNotNull keeps rather than turning into
      // "latest".
      tag = rest.substring(colon + 1);
      rest = rest.substring(0, colon);
    }
    String registry = null;
    int firstSlash = rest.indexOf('/');
    // A leading slash (index 0) never yields an empty registry.
    if (firstSlash > 0) {
      String first = rest.substring(0, firstSlash);
      // "localhost/app" takes "localhost" as the registry. In "team/app", "team" has no '.' or
      // ':', so it stays as namespace.
      if (first.contains(".") || first.contains(":") || first.equals("localhost")) {
        registry = first;
        rest = rest.substring(firstSlash + 1);
      }
    }
    String namespace = null;
    int slash = rest.lastIndexOf('/');
    // Everything before the last slash is the namespace, slashes included: "a/b/c" gives namespace
    // "a/b" and repository "c".
    if (slash >= 0) {
      namespace = rest.substring(0, slash);
      rest = rest.substring(slash + 1);
    }
    return new DockerRepoTag(registry, namespace, rest, tag);
  }

  @Nullable
  public String getNamespace() {
    return myNamespace;
  }

  public void setNamespace(@Nullable String namespace) {
    myNamespace = namespace;
  }

  /** The repository's own name, without registry and namespace. */
  @NotNull
  public String getSimpleRepositoryName() {
    return myRepository;
  }

  /**
   * equals and hashCode follow the fields, so changing one while the tag sits in a hash set or map
   * breaks lookups.
   */
  public void setRepository(@NotNull String repository) {
    myRepository = repository;
  }

  public void setTag(@Nullable String tag) {
    myTag = tag;
  }

  /** The tag, "latest" where none is given. */
  @NotNull
  public String getTagNotNull() {
    return myTag == null ? LATEST : myTag;
  }

  /** "[registry/][namespace/]repository". */
  @NotNull
  public String getQualifiedRepository() {
    return (myRegistry == null ? "" : myRegistry + "/") + (myNamespace == null ? "" : myNamespace + "/") + myRepository;
  }

  /** The reference as given: the qualified repository and, where a tag is set, ":tag". */
  @NotNull
  public String getFullyQualifiedReference() {
    // No "latest" is added, so "app" and "app:latest" give different references.
    return getQualifiedRepository() + (myTag == null ? "" : ":" + myTag);
  }

  /** Whether one of an image's repo tags names this reference (a missing tag on either side is "latest"). */
  public boolean matchesOneOfRepoTags(@Nullable String[] repoTags) {
    if (repoTags == null) return false;
    for (String repoTag : repoTags) {
      DockerRepoTag other = fromString(repoTag);
      // Repositories must match as strings. "app" never matches "host/library/app", but "app" does
      // match "app:latest".
      if (other.getQualifiedRepository().equals(getQualifiedRepository()) && other.getTagNotNull().equals(getTagNotNull())) return true;
    }
    return false;
  }

  @Override
  public DockerRepoTag clone() {
    // All fields are strings, so this copy shares nothing that can change.
    return new DockerRepoTag(myRegistry, myNamespace, myRepository, myTag);
  }

  @Override
  public boolean equals(Object o) {
    // Equality is by reference text, so "app" and "app:latest" are not equal, though
    // matchesOneOfRepoTags treats them as the same.
    return o instanceof DockerRepoTag && ((DockerRepoTag)o).getFullyQualifiedReference().equals(getFullyQualifiedReference());
  }

  @Override
  public int hashCode() {
    return Objects.hash(getFullyQualifiedReference());
  }

  @Override
  public String toString() {
    return getFullyQualifiedReference();
  }
}
