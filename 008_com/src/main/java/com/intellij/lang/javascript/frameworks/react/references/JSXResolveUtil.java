/*
 * Resolves the dotted segments of a JSX tag name. The first segment is looked up in the local
 * scope, and in TypeScript files the imports are tried next. Later segments are looked up inside
 * the scopes that an earlier segment resolved to. Resolved references are then expanded by a
 * qualified-name resolver picked by dialect (TypeScript or ES6), which is built fresh on each
 * call.
 */
package com.intellij.lang.javascript.frameworks.react.references;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.ecmascript6.TypeScriptImportHandler;
import com.intellij.lang.javascript.ecmascript6.TypeScriptQualifiedNameResolver;
import com.intellij.lang.javascript.psi.resolve.ES6QualifiedNameResolver;
import com.intellij.lang.javascript.psi.resolve.JSQualifiedNameResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class JSXResolveUtil {

  @NotNull
  public static Collection<? extends PsiElement> resolveTopLevelName(@NotNull PsiElement context, @NotNull String name) {
    // Local resolution runs first, and imports are consulted only when it finds nothing in a
    // TypeScript file, so a local declaration shadows an imported one of the same name.
    PsiElement result = JSStubBasedPsiTreeUtil.resolveLocally(name, context);
    if (result == null && DialectDetector.isTypeScript(context)) {
      return TypeScriptImportHandler.getInstance().resolveName(name, context).getElements();
    }
    // A null result becomes an empty list, and any other result becomes a one-element list.
    return ContainerUtil.createMaybeSingletonList(result);
  }

  @NotNull
  public static Collection<PsiElement> resolveNestedName(@NotNull PsiElement context,
                                                         @NotNull String name,
                                                         @NotNull Collection<? extends PsiElement> scopes,
                                                         @NotNull JSXNamespaceReference parent) {
    // For a this-qualified parent, each scope is searched directly. Invalid results and results
    // without an element are dropped, and the output keeps the order of the scopes.
    if (parent.isThisQualifier()) {
      return scopes.stream()
        .flatMap(scope -> Stream.of(JSQualifiedNameResolver.processDeclarationsForScope(name, scope, false)))
        .filter((el) -> el.isValidResult())
        .map((el) -> el.getElement())
        .filter((el) -> el != null)
        .collect(Collectors.toList());
    }
    JSQualifiedNameResolver resolver = createResolver(context);
    return resolver.getLocalElements(name, scopes, true);
  }

  @NotNull
  public static Collection<PsiElement> expandReferenceElements(@NotNull PsiElement context,
                                                               @NotNull JSXNamespaceReference reference) {
    Collection<PsiElement> elements = JSResolveResult.resolveReference(reference);
    // An unresolved reference returns early, so no resolver gets built.
    if (elements.isEmpty()) {
      return ContainerUtil.emptyList();
    }
    return expandElements(context, elements);
  }

  @NotNull
  private static JSQualifiedNameResolver createResolver(@NotNull PsiElement context) {
    return DialectDetector.isTypeScript(context) ? new TypeScriptQualifiedNameResolver(context, true) : new ES6QualifiedNameResolver(context, true);
  }

  @NotNull
  private static Collection<PsiElement> expandElements(@NotNull PsiElement context, @NotNull Collection<? extends PsiElement> elements) {
    JSQualifiedNameResolver resolver = createResolver(context);
    return resolver.expandElements(elements);
  }
}
