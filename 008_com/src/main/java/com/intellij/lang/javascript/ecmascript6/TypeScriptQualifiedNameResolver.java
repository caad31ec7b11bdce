package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.resolve.ES6QualifiedNameResolver;
import com.intellij.lang.javascript.psi.resolve.JSQualifiedNameResolver;
import com.intellij.lang.typescript.resolve.TypeScriptClassResolver;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Resolves qualified names of TypeScript code: global names are TypeScript's global declarations.
 */
public class TypeScriptQualifiedNameResolver extends ES6QualifiedNameResolver {
  public TypeScriptQualifiedNameResolver(@NotNull PsiElement context) {
    // Object scopes are not accepted unless asked for.
    this(context, false);
  }

  public TypeScriptQualifiedNameResolver(@NotNull PsiElement context, boolean acceptObjectScopes) {
    super(context, acceptObjectScopes);
  }

  @NotNull
  @Override
  protected JSQualifiedNameResolver createNestedResolver(@NotNull PsiElement context) {
    // Nested lookups stay TypeScript resolvers and keep this resolver's object-scope setting.
    return new TypeScriptQualifiedNameResolver(context, myAcceptableObjectScope);
  }

  @NotNull
  @Override
  protected Collection<PsiElement> getGlobalElements(@NotNull String name) {
    // Copied into a new ArrayList, so the caller gets a collection of its own.
    return new ArrayList<>(TypeScriptClassResolver.getInstance().findGlobalElementsByQName(name, myContext));
  }
}
