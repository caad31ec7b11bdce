// Stand-in for the host IDE's platform: a file as an index reads it.
package com.intellij.util.indexing;

public interface FileContent {
  CharSequence getContentAsText();

  /** The file's tree, where the index reads one. */
  default com.intellij.psi.PsiFile getPsiFile() { return null; }
}
