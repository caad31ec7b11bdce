/*
 * Base for types that exist only to be evaluated: their text is that of any, and any element type
 * counts as directly assignable. substitute runs the dialect's type evaluator on this type with
 * its source element, and stores the outcome through getLocalCachedType under one key. If
 * evaluation produces no type, the unevaluated type itself is returned, so the result is never
 * null.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSRecursionGuard;
import com.intellij.lang.javascript.psi.resolve.JSSimpleTypeProcessor;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSSimpleTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

abstract class JSEvaluableOnlyTypeBase extends JSSimpleTypeBaseImpl implements JSEvaluableOnlyType {

  /**
   * Cache key under which the evaluated substitute result is stored for this instance.
   */
  private static final LocalTypeKey SUBSTITUTE = new LocalTypeKey("substitute");

  protected JSEvaluableOnlyTypeBase(@NotNull JSTypeSource source) {
    super(source);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Until substituted, the type prints as any for the same source.
    JSAnyType.get(getSource()).buildTypeText(format, builder);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // Returns true for every element type, so assignability checks never reject an unevaluated
    // type.
    return true;
  }

  @Override
  public @NotNull JSType substitute() {
    return getLocalCachedType(this::substituteImpl, SUBSTITUTE);
  }

  private @NotNull JSType substituteImpl() {
    JSSimpleTypeProcessor typeProcessor = new JSSimpleTypeProcessor();
    JSEvaluateContext context = new JSEvaluateContext(getSource().getScope());
    PsiElement psiElement = getSourceElement();
    JSDialectSpecificHandlersFactory factory;
    // A missing or invalid source element falls back to the plain JavaScript handlers rather than
    // a dialect-specific one.
    if (psiElement != null && psiElement.isValid()) {
      factory = JSDialectSpecificHandlersFactory.forElement(psiElement);
    }
    else {
      factory = JSDialectSpecificHandlersFactory.forLanguage(JavascriptLanguage.INSTANCE);
    }
    JSTypeEvaluator evaluator = factory.newTypeEvaluator(context, typeProcessor);

    // The evaluation runs inside the evaluator's recursion guard, and the runner always reports
    // true.
    JSTypeEvaluator.runWithRecursionGuard(new JSRecursionGuard.Runner() {
      @Override
      public boolean run(@NotNull JSRecursionGuard guard) {
        // AST access is forbidden while the evaluator adds this type, so evaluation works from the
        // type and its element without walking the tree; the results are collected into
        // typeProcessor.
        context.withAstAccessForbidden(() -> evaluator.addType(JSEvaluableOnlyTypeBase.this, getSourceElement()));
        return true;
      }
    });
    JSType type = typeProcessor.getType();
    return type != null ? type : this;
  }
}
