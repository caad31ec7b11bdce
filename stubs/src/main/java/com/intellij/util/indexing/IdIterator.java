// Stand-in for the host IDE's platform: the ids of the files an index key occurs in.
package com.intellij.util.indexing;

public interface IdIterator {
  boolean hasNext();

  int next();

  int size();
}
