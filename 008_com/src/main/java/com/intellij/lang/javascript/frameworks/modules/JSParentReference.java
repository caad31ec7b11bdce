package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.psi.PsiReference;

/**
 * A reference to the folder above a module (it names no module itself, so it is never taken as the module's target).
 */
public interface JSParentReference extends PsiReference {
}
