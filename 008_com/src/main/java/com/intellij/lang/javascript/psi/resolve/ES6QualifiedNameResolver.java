package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.ecmascript6.TypeScriptModuleDeclarationsProcessor;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Resolves qualified names ("a.b.C") of ES6 code: the first name in the scopes around the context (imports
 * included), else among the global declarations; "module:x" names the module x.
 */
public class ES6QualifiedNameResolver extends JSQualifiedNameResolver {
  public ES6QualifiedNameResolver(@NotNull PsiElement context) {
    // Object scopes are not accepted unless asked for.
    this(context, false);
  }

  public ES6QualifiedNameResolver(@NotNull PsiElement context, boolean acceptObjectScopes) {
    super(context, acceptObjectScopes);
  }

  @NotNull
  @Override
  protected JSQualifiedNameResolver createNestedResolver(@NotNull PsiElement context) {
    // Nested resolvers keep the ES6 rules and the object-scope choice of this one.
    return new ES6QualifiedNameResolver(context, myAcceptableObjectScope);
  }

  @NotNull
  @Override
  protected Collection<PsiElement> getTopLevelForModulePrefix(@NotNull String name) {
    // The name must start with "module:"; that prefix is cut and the rest resolved as a module
    // reference.
    return JSFileReferencesUtil.resolveModuleReference(myContext, name.substring("module:".length()));
  }

  /** The processor that collects the declarations of the name in the scopes around the context. */
  @NotNull
  protected TypeScriptModuleDeclarationsProcessor createWalkUpTopElementsProcessor(@NotNull String name) {
    return new TypeScriptModuleDeclarationsProcessor(name, isStrictTypeContext(), false);
  }

  @NotNull
  @Override
  protected Collection<PsiElement> getTopLevelElementsWalkUp(@NotNull String name, boolean isQualifier) {
    TypeScriptModuleDeclarationsProcessor processor = createWalkUpTopElementsProcessor(name);
    // Walks outward from the context through its enclosing scopes, imports included.
    JSStubBasedPsiTreeUtil.processDeclarationsInScope(myContext, processor, true);
    // Anything found in scope shadows the global index, which is consulted only when the walk
    // finds nothing.
    if (!processor.getResults().isEmpty()) return processor.getResults();
    return getGlobalElements(name);
  }

  /** The global declarations of the name. */
  @NotNull
  protected Collection<PsiElement> getGlobalElements(@NotNull String name) {
    // Copied into a fresh list so callers get their own mutable collection.
    return new ArrayList<>(JSClassResolver.getInstance().findElementsByQNameIncludingImplicit(name, myContext));
  }
}
