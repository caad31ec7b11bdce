/*
 * Supplies the per-dialect strategy objects that JavaScript analysis uses: type and expected-type
 * evaluators, reference resolvers, indexers, completion processors, control flow and read/write
 * access detection. Callers first pick an instance with forElement or forLanguage. These look up a
 * factory registered for the language under the dialect extension point and fall back to a shared
 * default instance when the language is null or nothing is registered. This base class answers
 * with the plain JavaScript implementations, and a dialect subclass overrides only the methods it
 * needs. The static findExpectedType helpers route through forElement, so an expression's expected
 * type comes from its own dialect's evaluator.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.completion.JSLookupPriority;
import com.intellij.lang.javascript.ecmascript6.TypeScriptTypeEvaluator;
import com.intellij.lang.javascript.findUsages.JSDefaultReadWriteAccessDetector;
import com.intellij.lang.javascript.findUsages.JSDialectSpecificReadWriteAccessDetector;
import com.intellij.lang.javascript.index.JSCustomIndexer;
import com.intellij.lang.javascript.index.JSFileCachedDataEvaluator;
import com.intellij.lang.javascript.index.JSIndexContentBuilder;
import com.intellij.lang.javascript.psi.ExpectedTypeEvaluator;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.controlflow.JSControlFlowBuilder;
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl;
import com.intellij.lang.javascript.psi.resolve.AccessibilityProcessingHandler;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSImportHandler;
import com.intellij.lang.javascript.psi.resolve.JSReferenceExpressionResolver;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluationHelper;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSTypeHelper;
import com.intellij.lang.javascript.psi.resolve.JSTypeProcessor;
import com.intellij.lang.javascript.psi.resolve.JavaScriptQualifiedItemProcessor;
import com.intellij.lang.javascript.psi.resolve.JavaScriptTypeHelper;
import com.intellij.lang.javascript.psi.resolve.QualifiedItemProcessor;
import com.intellij.lang.javascript.psi.resolve.ResultSink;
import com.intellij.lang.javascript.psi.stubs.impl.JSFileCachedData;
import com.intellij.lang.javascript.psi.util.JSPsiHelper;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.resolve.ResolveCache;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSDialectSpecificHandlersFactory {

  /**
   * Language-keyed extension point that forLanguage queries for a dialect-specific factory.
   */
  public static final LanguageExtension<JSDialectSpecificHandlersFactory> EP_NAME =
    new LanguageExtension<>("JavaScript.dialectSpecificHandlersFactory");

  /**
   * Shared fallback returned when no dialect factory applies, which is why forLanguage never
   * returns null.
   */
  private static final JSDialectSpecificHandlersFactory DEFAULT_INSTANCE = new JSDialectSpecificHandlersFactory();

  @NotNull
  public static JSDialectSpecificHandlersFactory forElement(@Nullable PsiElement psiElement) {
    // A null element gives a null language, which forLanguage turns into the default instance.
    final Language myDialect = psiElement != null ? DialectDetector.languageOfElement(psiElement) : null;
    return forLanguage(myDialect);
  }

  @NotNull
  public static JSDialectSpecificHandlersFactory forLanguage(@Nullable final Language dialect) {
    final JSDialectSpecificHandlersFactory dialectSpecificFactory = dialect != null ? EP_NAME.forLanguage(dialect) : null;
    // A registered factory wins; otherwise the base implementations below are used.
    return dialectSpecificFactory != null ? dialectSpecificFactory : DEFAULT_INSTANCE;
  }

  @NotNull
  public JSTypeEvaluator newTypeEvaluator(@NotNull JSEvaluateContext context, @NotNull JSTypeProcessor processor) {
    // Passes JSTypeEvaluationHelper.DEFAULT directly instead of calling getTypeEvaluationHelper,
    // so a subclass that overrides only that getter does not change the helper given to this
    // evaluator.
    return new TypeScriptTypeEvaluator(context, processor, JSTypeEvaluationHelper.DEFAULT);
  }

  public JSTypeEvaluationHelper getTypeEvaluationHelper() {
    return JSTypeEvaluationHelper.DEFAULT;
  }

  @Deprecated
  @NotNull
  public JSGenericTypesEvaluator getGenericTypeEvaluator() {
    // Goes through getTypeEvaluationHelper, so a dialect that overrides the helper also supplies
    // the generic evaluator returned here.
    return getTypeEvaluationHelper().getGenericTypeEvaluator();
  }

  @NotNull
  public ExpectedTypeEvaluator newExpectedTypeEvaluator(JSExpression expression,
                                                        JSExpectedTypeKind expectedTypeKind) {
    return new ExpectedTypeEvaluator(expression, expectedTypeKind);
  }

  @Nullable
  public static JSType findExpectedType(@NotNull JSExpression expression) {
    // Shortcut that asks for the EXPECTED kind.
    return findExpectedType(expression, JSExpectedTypeKind.EXPECTED);
  }

  @Nullable
  public static JSType findExpectedType(@NotNull  JSExpression expression, final JSExpectedTypeKind expectedTypeKind) {
    // The dialect is resolved again on each call, from the expression itself, before its evaluator
    // is created and queried.
    return forElement(expression).newExpectedTypeEvaluator(expression, expectedTypeKind).findExpectedType();
  }

  @NotNull
  public JSFileCachedDataEvaluator newFileCachedDataEvaluator(final JSFileCachedData outCachedData) {
    return new JSFileCachedDataEvaluator(outCachedData);
  }

  @NotNull
  public ResolveCache.PolyVariantResolver<JSReferenceExpressionImpl> createReferenceExpressionResolver(
    JSReferenceExpressionImpl ref, boolean ignorePerformanceLimits) {
    return new JSReferenceExpressionResolver(ref, ignorePerformanceLimits);
  }

  @Nullable
  public JSLookupPriority getSpecificCompletionVariantPriority(PsiElement element) {
    // Null means the base dialect requests no special completion priority for any element.
    return null;
  }

  @NotNull
  public JSClassResolver getClassResolver() {
    return JSClassResolver.getInstance();
  }

  @NotNull
  public JSImportHandler getImportHandler() {
    return JSImportHandler.getInstance();
  }

  @NotNull
  public QualifiedItemProcessor<? extends ResultSink> createCompletionItemProcessor(ResultSink sink, PsiFile place) {
    // Builds a plain QualifiedItemProcessor, whereas createQualifiedItemProcessor below builds the
    // JavaScript-specific subclass; callers choose between them by method.
    return new QualifiedItemProcessor<>(sink, place);
  }

  @NotNull
  public JSTypeHelper getTypeHelper() {
    return JavaScriptTypeHelper.getInstance();
  }

  @NotNull
  public JSCustomIndexer createCustomIndexer(@NotNull PsiFile file, @NotNull JSIndexContentBuilder indexBuilder) {
    return new JSCustomIndexer(file, indexBuilder);
  }

  @NotNull
  public AccessibilityProcessingHandler createAccessibilityProcessingHandler(@Nullable final PsiElement place,
                                                                             final boolean skipNsResolving) {
    // The handler is built from the place alone.
    return new AccessibilityProcessingHandler(place);
  }

  @NotNull
  public JSPsiHelper getPsiHelper() {
    return JSPsiHelper.INSTANCE;
  }

  public <T extends ResultSink> QualifiedItemProcessor<T> createQualifiedItemProcessor(@NotNull T sink, @NotNull PsiElement place) {
    return new JavaScriptQualifiedItemProcessor<>(sink, place);
  }

  @NotNull
  public ControlFlow getControlFlow(@NotNull JSElement scope) {
    // Builds a new control flow for the scope on every call; nothing is cached at this level.
    return new JSControlFlowBuilder(scope).getControlFlow();
  }

  @NotNull
  public JSDialectSpecificReadWriteAccessDetector getReadWriteAccessDetector() {
    // Returns the shared default detector instance.
    return JSDefaultReadWriteAccessDetector.INSTANCE;
  }
}
