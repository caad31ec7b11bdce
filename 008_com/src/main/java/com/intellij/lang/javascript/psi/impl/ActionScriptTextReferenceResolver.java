package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.ResultSink;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;

/** Resolves a text reference of ActionScript by its qualified name through the class index. */
public final class ActionScriptTextReferenceResolver {
  private ActionScriptTextReferenceResolver() { }

  /** Gives the sink the class the reference's qualified name names. */
  public static void processToSink(@NotNull JSTextReference reference, @NotNull PsiFile file, @NotNull ResultSink sink) {
    // Looked up in the scope of the given file. The sink gets at most one result, and none when no
    // class has that name.
    PsiElement found = JSClassResolver.getInstance().findClassByQName(reference.getQualifiedName().getQualifiedName(), file);
    if (found != null) sink.addResult(found, null, null);
  }

  /** The class the reference's qualified name names. */
  @NotNull
  public static ResolveResult[] resolve(@NotNull JSTextReference reference) {
    // The same lookup as processToSink, but scoped by the reference's element. An unknown name
    // gives the shared empty array, never null.
    PsiElement found = JSClassResolver.getInstance().findClassByQName(reference.getQualifiedName().getQualifiedName(), reference.getElement());
    return found == null ? ResolveResult.EMPTY_ARRAY : new ResolveResult[]{new JSResolveResult(found)};
  }
}
