// Stand-in for the host IDE's platform: the element a file lives in: for a file of injected code its host, else the file's context.
package com.intellij.psi.impl.source.resolve;

import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class FileContextUtil {
  private FileContextUtil() {
  }

  public static PsiElement getFileContext(PsiFile file) {
    if (file == null) return null;
    PsiElement host = file.getUserData(InjectedLanguageManager.INJECTION_HOST);
    return host != null ? host : file.getContext();
  }
}
