// Stand-in for the host IDE's platform: narrows index lookups to some files by their ids (not used by this host's indexes).
package com.intellij.util.indexing;

public abstract class IdFilter {
  /** Whether the file with the id is in the filter. */
  public abstract boolean containsFileId(int id);
}
