// Stand-in for the host IDE's platform: a file as an index reads it.
package com.intellij.util.indexing;

public interface FileContent {
  CharSequence getContentAsText();
}
