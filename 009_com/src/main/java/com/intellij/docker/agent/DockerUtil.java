package com.intellij.docker.agent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Reading the engine's container status texts ("Up 3 minutes", "Exited (0) 2 seconds ago", "Created") and ids. */
public final class DockerUtil {
  private static final String SHA256_PREFIX = "sha256:";

  private DockerUtil() {
  }

  public static boolean isStartedStatus(@Nullable String status) {
    // A null status is never started, exited or created.
    return status != null && status.startsWith("Up");
  }

  public static boolean isExitedStatus(@Nullable String status) {
    return status != null && status.startsWith("Exited");
  }

  public static boolean isCreatedStatus(@Nullable String status) {
    return status != null && status.startsWith("Created");
  }

  /** Exited or only created: a container that does not run. */
  public static boolean isStoppedStatus(@Nullable String status) {
    // A status that starts with none of "Up", "Exited" or "Created" counts as neither started nor
    // stopped.
    return isExitedStatus(status) || isCreatedStatus(status);
  }

  /** The first 12 characters of an id, without its "sha256:" prefix, as the engine's short ids. */
  @NotNull
  public static String shortedId(@NotNull String id) {
    String plain = id.startsWith(SHA256_PREFIX) ? id.substring(SHA256_PREFIX.length()) : id;
    // For example, "sha256:0123456789abcdef…" gives "0123456789ab". An id of 12 characters or
    // fewer is kept whole.
    return plain.length() > 12 ? plain.substring(0, 12) : plain;
  }
}
