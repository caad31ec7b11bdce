// Stand-in for the host IDE's platform: the formatting model of a file: its root block.
package com.intellij.formatting;

import com.intellij.psi.PsiFile;

public interface FormattingModel {
  Block getRootBlock();
  PsiFile getFile();
}
