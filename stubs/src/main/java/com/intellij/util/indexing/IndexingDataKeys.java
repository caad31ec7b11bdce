// Stand-in for the host IDE's platform: what the indexer puts on a file it indexes.
package com.intellij.util.indexing;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

public final class IndexingDataKeys {
  /** The file a tree made for indexing (without a file of its own) is of. */
  public static final Key<VirtualFile> VIRTUAL_FILE = Key.create("Context virtual file");

  private IndexingDataKeys() { }
}
