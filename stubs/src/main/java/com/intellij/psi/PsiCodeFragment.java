// Stand-in for the host IDE's platform: a piece of code parsed on its own in the context of another element (a debugger's
// expression, a field of a dialog).
package com.intellij.psi;

public interface PsiCodeFragment extends PsiFile {
}
