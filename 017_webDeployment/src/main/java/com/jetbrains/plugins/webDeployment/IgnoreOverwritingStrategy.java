package com.jetbrains.plugins.webDeployment;

import org.apache.commons.vfs2.FileObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides for a transfer whether an existing file is left as it is: TRUE keeps it, FALSE overwrites it, null leaves it to the
 * transfer's own handling.
 */
public interface IgnoreOverwritingStrategy {
  /** For a download, the local file that would be overwritten. */
  @Nullable
  Boolean ignoreLocalOverwriting(@NotNull FileObject target);

  /** For an upload, the remote file that would be overwritten. */
  @Nullable
  Boolean ignoreRemoteOverwriting(@NotNull FileObject target);
}
