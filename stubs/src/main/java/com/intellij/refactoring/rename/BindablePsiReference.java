// Stand-in for the host: a reference that a rename moves to the renamed element through bindToElement (not by its text).
package com.intellij.refactoring.rename;

import com.intellij.psi.PsiReference;

public interface BindablePsiReference extends PsiReference {
}
