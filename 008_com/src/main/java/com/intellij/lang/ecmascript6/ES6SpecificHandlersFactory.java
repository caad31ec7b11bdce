package com.intellij.lang.ecmascript6;

import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.ecmascript6.TypeScriptReferenceExpressionResolver;
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl;
import com.intellij.psi.impl.source.resolve.ResolveCache;

import org.jetbrains.annotations.NotNull;

/**
 * Handlers factory of ECMAScript 6 and the dialects built on it; it keeps the default handlers but the references' resolver,
 * TypeScript's, so that a primitive type named in a type (Flow's "string", "mixed", ...) resolves to itself.
 */
public class ES6SpecificHandlersFactory extends JSDialectSpecificHandlersFactory {
  @Override
  @NotNull
  public ResolveCache.PolyVariantResolver<JSReferenceExpressionImpl> createReferenceExpressionResolver(JSReferenceExpressionImpl ref,
                                                                                                       boolean ignorePerformanceLimits) {
    // Each call creates a new resolver for the given reference, and ignorePerformanceLimits is
    // passed on unchanged.
    return new TypeScriptReferenceExpressionResolver(ref, ignorePerformanceLimits);
  }
}
