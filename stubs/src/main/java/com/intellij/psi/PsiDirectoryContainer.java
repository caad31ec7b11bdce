// Stand-in for the host IDE's platform: an element standing for one or more folders (a package of several roots).
package com.intellij.psi;

public interface PsiDirectoryContainer extends PsiNamedElement {
  PsiDirectory[] getDirectories();
}
