/*
 * Mutable state carried through one type evaluation: a stack of apply-context elements, a flag
 * saying the type was guessed, the reference expression being processed with a nesting cap, a set
 * of already visited types, and a switch that forbids AST access. Most helpers follow the same
 * pattern: save state, change it, run a callback, then restore it. Callers therefore see the stack
 * and flags unchanged once a scoped call returns, provided the callback itself pushes and pops in
 * pairs. Read-only contexts of other types are converted through fromEvaluationResultContext
 * before they are changed.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSResolvedTypeId;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyContextElement;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Consumer;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSEvaluateContext implements JSEvaluationResultContext {

  @Nullable public final PsiFile targetFile;
  /**
   * Set only through the package-private constructor and read only inside the package.
   */
  private final boolean myContextualOverloadEvaluation;
  private PsiElement source;
  private JSReferenceExpression myProcessedExpression;

  /**
   * Used as a stack: push and pop work at the head, so iteration order is top first.
   */
  private final Deque<JSApplyContextElement> myJSElementsToApply;

  private boolean myTypeIsGuessed;
  private boolean myAstAccessAllowed = true;

  /**
   * Cap on the nesting depth counted by processExpression, taken from the named system property
   * with 3 passed as the default.
   */
  private static final int MAX_NESTED_JS_EXPRESSIONS_TO_PROCESS =
    JSUtils.getSystemPropertySafely("idea.javascript.max.nested.expressions.to.process", 3);
  private int myProcessedExpressionsDepth = 0;

  /**
   * Pairs of resolved type id and local-scope hash already seen; the set is never cleared, so a
   * pair stays visited for the life of this context.
   */
  private final Set<Pair<JSResolvedTypeId, Integer>> visitedTypes = new THashSet<>();

  public JSEvaluateContext(@Nullable PsiFile targetFile) {
    this(targetFile, false);
  }

  JSEvaluateContext(@Nullable PsiFile targetFile, boolean contextualOverloadEvaluation) {
    this.targetFile = targetFile;
    myJSElementsToApply = new ArrayDeque<>(5);
    myContextualOverloadEvaluation = contextualOverloadEvaluation;
  }

  @NotNull
  public static JSEvaluateContext fromEvaluationResultContext(@NotNull JSEvaluationResultContext context) {
    // The same instance is returned, so pushes made on the result are visible to the caller's
    // context.
    if (context instanceof JSEvaluateContext) {
      return (JSEvaluateContext)context;
    }
    else {
      // The new context has no target file, so only the element stack and guessed flag are carried
      // over from the other context.
      JSEvaluateContext result = new JSEvaluateContext(null);
      // The elements come top first, so they are appended in that order to keep the top on top.
      result.myJSElementsToApply.addAll(context.getJSElementsToApply());
      result.setTypeIsGuessed(context.isTypeGuessed());
      return result;
    }
  }

  @Nullable
  public JSReferenceExpression getProcessedExpression() {
    return myProcessedExpression;
  }

  public void setProcessedExpression(@Nullable JSReferenceExpression processedExpression) {
    myProcessedExpression = processedExpression;
  }

  public PsiElement getSource() {
    return source;
  }

  public void setSource(PsiElement source) {
    this.source = source;
  }

  @NotNull
  public JSApplyContextElement popJSElementToApply() {
    // ArrayDeque.pop throws NoSuchElementException when the stack is empty, so every call needs a
    // matching earlier push.
    return myJSElementsToApply.pop();
  }

  @Override
  @Nullable
  public JSApplyContextElement peekJSElementToApply() {
    return myJSElementsToApply.peek();
  }

  public void pushJSElementToApply(@NotNull JSApplyContextElement elementToApply) {
    myJSElementsToApply.push(elementToApply);
  }

  public void processWithJSElementToApply(@NotNull JSApplyContextElement elementToApply, @NotNull Runnable runnable) {
    // The element is on top only while the runnable runs; anything the runnable pushes must be
    // popped before it returns, or the final pop removes the wrong element.
    myJSElementsToApply.push(elementToApply);
    runnable.run();
    myJSElementsToApply.pop();
  }

  public static void processWithJSElementToApply(@NotNull JSApplyContextElement elementToApply,
                                                 @NotNull JSEvaluationResultContext evaluateContext,
                                                 @NotNull Consumer<? super JSEvaluationResultContext> consumer) {
    // When the given context is not a JSEvaluateContext, the push and pop happen on a converted
    // copy that the consumer receives instead.
    final JSEvaluateContext context = fromEvaluationResultContext(evaluateContext);
    context.pushJSElementToApply(elementToApply);
    consumer.consume(context);
    context.popJSElementToApply();
  }

  public void processWithoutTopJSElementToApply(@NotNull Runnable runnable) {
    // The stack must not be empty; the top element is hidden during the callback and put back in
    // the finally block even when the callback throws.
    final JSApplyContextElement pop = myJSElementsToApply.pop();
    try {
      runnable.run();
    }
    finally {
      myJSElementsToApply.push(pop);
    }
  }

  public boolean processWithoutTopJSElementToApply(@NotNull Processor<? super JSApplyContextElement> processor) {
    final JSApplyContextElement pop = myJSElementsToApply.pop();
    try {
      // The hidden top element is handed to the processor, and its result is returned after the
      // element is restored.
      return processor.process(pop);
    }
    finally {
      myJSElementsToApply.push(pop);
    }
  }

  @Override
  public boolean isJSElementsToApplyEmpty() {
    return myJSElementsToApply.isEmpty();
  }

  @Override
  public boolean isTypeGuessed() {
    return myTypeIsGuessed;
  }

  public void setTypeIsGuessed(boolean typeIsGuessed) {
    myTypeIsGuessed = typeIsGuessed;
  }

  @Override
  @NotNull
  public Deque<JSApplyContextElement> getJSElementsToApply() {
    return myJSElementsToApply;
  }

  public void withCombinedContext(@NotNull JSEvaluationResultContext context, @NotNull Runnable runnable) {
    // The saved size lets the cleanup pop exactly what this call and the runnable added. For
    // example, own stack [A] with the other context's [X, Y] gives [X, Y, A]; afterwards elements
    // are popped until one remains.
    final int sizeBefore = myJSElementsToApply.size();
    final boolean typeIsGuessedBefore = myTypeIsGuessed;
    // The elements come top first, so they are pushed from the last one to keep the other context's top on top.
    for (JSApplyContextElement element : ContainerUtil.iterateBackward(new ArrayList<>(context.getJSElementsToApply()))) {
      pushJSElementToApply(element);
    }
    // The guessed flag is only ever widened here: it becomes true if either context guessed, and
    // its old value is restored after the run.
    setTypeIsGuessed(myTypeIsGuessed || context.isTypeGuessed());
    runnable.run();
    while (myJSElementsToApply.size() > sizeBefore) {
      popJSElementToApply();
    }
    setTypeIsGuessed(typeIsGuessedBefore);
  }

  @Override
  public boolean isEquivalentTo(JSEvaluationResultContext other) {
    return JSEvaluationResultContext.JSEvaluationResultContextImpl.areEvaluationContextsEquivalent(this, other);
  }

  public boolean ensureProcessed(@NotNull JSType type) {
    // Namespaces are told apart by their local scope as well; other types use 0, so they are keyed
    // by their resolved id alone.
    final PsiElement localScope = type instanceof JSNamespace ? ((JSNamespace)type).getLocalScope() : null;
    final int localScopeHashCode = localScope != null ? localScope.hashCode() : 0;
    // Set.add returns false for a pair already present, so the result is false on the first visit
    // and true on each later one.
    return !visitedTypes.add(Pair.create(type.getResolvedTypeId(), localScopeHashCode));
  }

  public boolean isAstAccessAllowed() {
    return myAstAccessAllowed;
  }

  /**
   * Evaluates {@code runnable} passed with prohibition to access AST
   *
   * @param runnable runnable to execute
   */
  public void withAstAccessForbidden(@NotNull Runnable runnable) {
    // The previous value is saved so a nested call restores the outer setting rather than
    // re-enabling access.
    final boolean wasAllowed = myAstAccessAllowed;
    myAstAccessAllowed = false;
    runnable.run();
    myAstAccessAllowed = wasAllowed;
  }

  public boolean processExpression(@NotNull JSReferenceExpression expression, @NotNull Supplier<Boolean> supplier) {
    boolean wasGuessed = myTypeIsGuessed;
    JSReferenceExpression previousProcessedExpression = myProcessedExpression;
    int previousDepth = myProcessedExpressionsDepth;
    try {
      // Once the depth reaches the cap, the supplier is not called and false is returned.
      if (previousDepth >= MAX_NESTED_JS_EXPRESSIONS_TO_PROCESS) return false;

      // Nesting depth is counted once inside a chain or when a top-level JavaScript expression starts one
      if (previousDepth > 0 || previousProcessedExpression == null && DialectDetector.isJavaScript(expression)) {
        // With cap 3: a top-level JavaScript expression moves depth 0 to 1, nested calls reach 2
        // and 3, and the next nested call stops at the cap. Under a top-level expression that is
        // not JavaScript, the depth stays 0, so no cap applies.
        myProcessedExpressionsDepth = previousDepth + 1;
      }
      myProcessedExpression = expression;
      return supplier.get();
    }
    finally {
      // Restoring all three fields means guesses and depth changes made by the supplier never leak
      // to the caller.
      myTypeIsGuessed = wasGuessed;
      myProcessedExpression = previousProcessedExpression;
      myProcessedExpressionsDepth = previousDepth;
    }
  }

  boolean isContextualOverloadEvaluation() {
    return myContextualOverloadEvaluation;
  }

  @SuppressWarnings({"unused"})
  public enum JSEvaluationPlace {
    PARAMETER_TYPE,
    TYPE_GUARD,
    TYPEOF_TYPE,
    TS_TYPEOF_TYPE,
    EXTERNAL_MODULE_FROM_TYPE,
    EXTERNAL_MODULE,
    EXPORTED_ELEMENT,
    CALL_FUNCTION,
    DEFAULT,
    QUALIFIER,
    FORCE_EVALUATE_TYPE,
    REFERENCE_EXPRESSION,
    RESOLVE_OVERLOADS,
  }
}
