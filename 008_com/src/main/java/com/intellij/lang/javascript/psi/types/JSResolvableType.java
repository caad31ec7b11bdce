/*
 * Type whose declarations come from resolving it: getDeclarations by default returns the
 * declarations held in the result of resolveType.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.types.evaluable.JSTypeWithDeclarations;
import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface JSResolvableType extends JSTypeWithWidening, JSTypeWithDeclarations {
    @NotNull
    JSResolvedTypeInfo resolveType();

    @Override
    @NotNull
    default Collection<PsiElement> getDeclarations() {
        return resolveType().getDeclarations();
    }
}
