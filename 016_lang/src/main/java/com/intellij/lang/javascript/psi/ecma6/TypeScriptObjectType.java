package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "{ members }" as a type.
 */
public interface TypeScriptObjectType extends TypeScriptType {
}
