package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "namespace A { ... }", "module "m" { ... }".
 */
public interface TypeScriptModule extends com.intellij.lang.javascript.psi.JSElementBase, com.intellij.lang.javascript.psi.JSExecutionScope {
}
