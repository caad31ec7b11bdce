// Stand-in for the host IDE's platform: a search scope made of some elements (a function, a block) rather than files.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;

public class LocalSearchScope extends SearchScope {
  private final PsiElement[] myScope;

  public LocalSearchScope(PsiElement... scope) {
    myScope = scope.clone();
  }

  public PsiElement[] getScope() {
    return myScope.clone();
  }

  @Override
  public boolean contains(VirtualFile file) {
    for (PsiElement element : myScope) if (file != null && file.equals(PsiUtilCore.getVirtualFile(element))) return true;
    return false;
  }
}
