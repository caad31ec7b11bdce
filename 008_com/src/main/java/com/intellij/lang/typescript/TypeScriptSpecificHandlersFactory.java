/*
 * Plugs TypeScript-specific behaviour into the JavaScript dialect factory. Each override hands
 * back a TypeScript counterpart of an evaluator, resolver, processor or helper. Evaluators,
 * resolvers and item processors are built fresh on each call from the arguments given. The class
 * resolver, import handler, type helper and type evaluation helper come from shared instances. The
 * type evaluator receives the same TypeScriptTypeEvaluationHelper.INSTANCE that
 * getTypeEvaluationHelper returns, so both routes use one helper.
 */
package com.intellij.lang.typescript;

import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.ecmascript6.TypeScriptFileCachedDataEvaluator;
import com.intellij.lang.javascript.ecmascript6.TypeScriptImportHandler;
import com.intellij.lang.javascript.ecmascript6.TypeScriptQualifiedItemProcessor;
import com.intellij.lang.javascript.ecmascript6.TypeScriptReferenceExpressionResolver;
import com.intellij.lang.javascript.ecmascript6.TypeScriptTypeEvaluator;
import com.intellij.lang.javascript.index.JSFileCachedDataEvaluator;
import com.intellij.lang.javascript.psi.ExpectedTypeEvaluator;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.TypeScriptExpectedTypeEvaluator;
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSImportHandler;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluationHelper;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSTypeHelper;
import com.intellij.lang.javascript.psi.resolve.JSTypeProcessor;
import com.intellij.lang.javascript.psi.resolve.QualifiedItemProcessor;
import com.intellij.lang.javascript.psi.resolve.ResultSink;
import com.intellij.lang.javascript.psi.stubs.impl.JSFileCachedData;
import com.intellij.lang.typescript.resolve.TypeScriptClassResolver;
import com.intellij.lang.typescript.resolve.TypeScriptTypeEvaluationHelper;
import com.intellij.lang.typescript.resolve.TypeScriptTypeHelper;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.resolve.ResolveCache;

import org.jetbrains.annotations.NotNull;

public class TypeScriptSpecificHandlersFactory extends JSDialectSpecificHandlersFactory {
  @Override
  @NotNull
  public JSFileCachedDataEvaluator newFileCachedDataEvaluator(final JSFileCachedData outCachedData) {
    return new TypeScriptFileCachedDataEvaluator(outCachedData);
  }

  @Override
  @NotNull
  public ResolveCache.PolyVariantResolver<JSReferenceExpressionImpl> createReferenceExpressionResolver(final JSReferenceExpressionImpl referenceExpression,
                                                                                                       final boolean incompleteCode) {
    // A new resolver per reference; the incompleteCode flag is passed through as given.
    return new TypeScriptReferenceExpressionResolver(referenceExpression, incompleteCode);
  }

  @Override
  @NotNull
  public JSClassResolver getClassResolver() {
    return TypeScriptClassResolver.getInstance();
  }

  @Override
  @NotNull
  public JSImportHandler getImportHandler() {
    return TypeScriptImportHandler.getInstance();
  }

  @Override
  @NotNull
  public QualifiedItemProcessor<? extends ResultSink> createCompletionItemProcessor(ResultSink sink, PsiFile file) {
    // Builds the same processor type as createQualifiedItemProcessor, but from an explicit file
    // instead of a place.
    return new TypeScriptQualifiedItemProcessor<>(sink, file);
  }

  @Override
  @NotNull
  public JSTypeEvaluator newTypeEvaluator(@NotNull JSEvaluateContext context, @NotNull JSTypeProcessor processor) {
    // Pairs the caller's context and processor with the shared TypeScript evaluation helper.
    return new TypeScriptTypeEvaluator(context, processor, TypeScriptTypeEvaluationHelper.INSTANCE);
  }

  @Override
  @NotNull
  public ExpectedTypeEvaluator newExpectedTypeEvaluator(final JSExpression parent, final JSExpectedTypeKind expectedTypeKind) {
    return new TypeScriptExpectedTypeEvaluator(parent, expectedTypeKind);
  }

  @Override
  @NotNull
  public JSTypeHelper getTypeHelper() {
    return TypeScriptTypeHelper.getInstance();
  }

  @Override
  public <T extends ResultSink> QualifiedItemProcessor<T> createQualifiedItemProcessor(@NotNull T sink, @NotNull PsiElement place) {
    // The file is taken from place's containing file, so place is expected to sit inside a file.
    return new TypeScriptQualifiedItemProcessor<>(sink, place.getContainingFile());
  }

  @Override
  public JSTypeEvaluationHelper getTypeEvaluationHelper() {
    // Same instance that newTypeEvaluator passes to every TypeScriptTypeEvaluator.
    return TypeScriptTypeEvaluationHelper.INSTANCE;
  }
}
