package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.util.ThrowableComputable;
import com.jetbrains.plugins.webDeployment.config.Deployable;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base revisions kept in memory by server id and local path; files larger than MAX_FILE_SIZE get none.
 */
public abstract class DeploymentRevisionTrackerBase implements DeploymentRevisionTracker {
  /**
   * 1 MiB, 1,048,576 bytes; larger content is not kept.
   */
  public static final int MAX_FILE_SIZE = 1024 * 1024;

  private final Map<String, Revision> myRevisions = new ConcurrentHashMap<>();

  /**
   * Server id, newline, path: the same path on two servers keeps two separate revisions.
   */
  private static String key(String path, Deployable server) {
    return server.getId() + "\n" + path;
  }

  @Nullable
  @Override
  public Revision getBaseRevision(@NotNull String path, @NotNull Deployable server) {
    return myRevisions.get(key(path, server));
  }

  @Override
  public void putBaseRevision(@NotNull String path, @NotNull Deployable server, @NotNull ThrowableComputable<Revision, IOException> revisionFactory)
    throws IOException {
    Revision revision = revisionFactory.compute();
    // An oversized revision is dropped without notice and any earlier revision of the path stays.
    if (revision.content.length > MAX_FILE_SIZE) return;
    myRevisions.put(key(path, server), revision);
  }
}
