// Stand-in for the host IDE's platform: the shown parameter info as the caret moves: the caret's offset and the current parameter.
package com.intellij.lang.parameterInfo;

import com.intellij.psi.PsiFile;

public interface UpdateParameterInfoContext {
  PsiFile getFile();

  int getOffset();

  void setCurrentParameter(int index);
}
