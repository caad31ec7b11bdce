package com.intellij.docker.agent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Reading image references, and the engine's status texts and ids. */
class DockerRepoTagTest {
  @Test
  void readsReferences() {
    // After the registry "registry.example:5000", the namespace is "team" and the simple name
    // "app".
    DockerRepoTag tag = DockerRepoTag.fromString("registry.example:5000/team/app:1.2");
    assertEquals("registry.example:5000/team/app", tag.getQualifiedRepository());
    assertEquals("team", tag.getNamespace());
    assertEquals("app", tag.getSimpleRepositoryName());
    assertEquals("1.2", tag.getTagNotNull());
    // "user/app" has no registry; its tag reads as "latest", but the full reference adds no tag.
    DockerRepoTag plain = DockerRepoTag.fromString("user/app");
    assertEquals("user/app", plain.getQualifiedRepository());
    assertEquals("latest", plain.getTagNotNull());
    assertEquals("user/app", plain.getFullyQualifiedReference());
    // "localhost" is taken as the registry, which leaves no namespace.
    assertNull(DockerRepoTag.fromString("localhost/app").getNamespace());
    // An empty tag stays "" and doesn't become "latest".
    assertEquals("", DockerRepoTag.fromString("app:").getTagNotNull());
  }

  @Test
  void matchesRepoTags() {
    // An untagged reference matches "app:latest"; "app:2" doesn't, and a null list matches
    // nothing.
    assertTrue(DockerRepoTag.fromString("app").matchesOneOfRepoTags(new String[]{"other:1", "app:latest"}));
    assertFalse(DockerRepoTag.fromString("app:2").matchesOneOfRepoTags(new String[]{"app:latest"}));
    assertFalse(DockerRepoTag.fromString("app").matchesOneOfRepoTags(null));
  }

  @Test
  void statusesAndIds() {
    assertTrue(DockerUtil.isStartedStatus("Up 3 seconds"));
    assertTrue(DockerUtil.isStoppedStatus("Exited (0) 2 seconds ago"));
    // "Created" counts as stopped; null counts as not stopped.
    assertTrue(DockerUtil.isStoppedStatus("Created"));
    assertFalse(DockerUtil.isStoppedStatus(null));
    // The "sha256:" prefix is dropped and 12 characters kept; a shorter id is kept whole.
    assertEquals("0123456789ab", DockerUtil.shortedId("sha256:0123456789abcdef"));
    assertEquals("abc", DockerUtil.shortedId("abc"));
  }
}
