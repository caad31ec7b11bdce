/*
 * Links a module-name string to TypeScript external modules found by
 * `TypeScriptUtil.findExternalModule`. It carries the TS-module weight, and `isReferenceTo`
 * accepts only `TypeScriptModule` elements that the base check also accepts.
 */
package com.intellij.lang.typescript.psi.impl;

import com.intellij.javascript.JSModuleBaseReference;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.modules.JSResolvableModuleReference;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;

public class TypeScriptModuleTextReference extends JSResolvableModuleReference {
    public TypeScriptModuleTextReference(@NotNull PsiElement value, @NotNull String unquotedEscapedModuleName, int offset) {
        super(value, unquotedEscapedModuleName, offset);
    }

    @NotNull
    @Override
    protected ResolveResult[] doResolve(@NotNull PsiFile file) {
        // Searching from the original file lets a non-physical copy of a file find the same
        // modules as its source.
        return TypeScriptUtil.findExternalModule(file.getOriginalFile(), getCanonicalText());
    }

    @Override
    public int getWeight() {
        return JSModuleBaseReference.ModuleTypes.TS_MODULE.weight();
    }

    @Override
    public boolean isReferenceTo(@NotNull PsiElement element) {
        return element instanceof TypeScriptModule && super.isReferenceTo(element);
    }
}
