package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.util.ThrowableComputable;
import com.jetbrains.plugins.webDeployment.config.Deployable;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base revisions of files: per local path and server, the content and remote time both sides had after the last transfer.
 */
public interface DeploymentRevisionTracker {
  /**
   * timestamp is the remote file's modification time in milliseconds; content is the local file's
   * bytes.
   */
  final class Revision {
    public final long timestamp;
    public final byte[] content;

    public Revision(long timestamp, @NotNull byte[] content) {
      this.timestamp = timestamp;
      this.content = content;
    }
  }

  @Nullable
  Revision getBaseRevision(@NotNull String path, @NotNull Deployable server);

  /**
   * An IOException from the factory reaches the caller and nothing is stored.
   */
  void putBaseRevision(@NotNull String path, @NotNull Deployable server, @NotNull ThrowableComputable<Revision, IOException> revisionFactory)
    throws IOException;
}
