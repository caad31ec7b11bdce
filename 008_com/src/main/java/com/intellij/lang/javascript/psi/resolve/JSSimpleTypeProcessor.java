/*
 * Collects the types and elements produced while a JavaScript type is evaluated into one
 * JSTypeEvaluationResult, created the first time anything is added. Types come in through process
 * or setUnknownElement and are stored as typed options with their source. Namespaces and resolved
 * elements come in through processNamespace and processResolvedElement and are stored without a
 * type. After evaluation, getType, getResult and getSource read what was gathered, and source
 * keeps the element from the latest process or setUnknownElement call that got past the target
 * filter.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSSimpleTypeProcessor extends ResolveProcessor implements JSTypeEvaluationProcessor {
  /**
   * Stays null until the first option or element is added, which is why every reader and writer
   * checks it first.
   */
  @Nullable private JSTypeEvaluationResult myResult;
  @Nullable private PsiElement source;
  @Nullable
  private final PsiElement myTarget;

  public JSSimpleTypeProcessor() {
    this(null);
  }

  public JSSimpleTypeProcessor(@Nullable PsiElement target) {
    super(null);
    myTarget = target;
  }

  @Override
  public void process(@NotNull JSType type, @NotNull JSEvaluateContext evaluateContext, PsiElement source) {
    // With a definition target, a type whose source is a reference expression is kept only when
    // that reference is the definition's own expression. Any other reference is dropped before
    // recording, so neither the result nor source changes. Sources that are not reference
    // expressions always pass.
    if (myTarget instanceof JSDefinitionExpression && source instanceof JSReferenceExpression &&
        ((JSDefinitionExpression)myTarget).getExpression() != source) {
      return;
    }

    addPossibleOption(type, source, evaluateContext);
    this.source = source;
  }

  @Override
  public void processNamespace(@NotNull JSNamespace namespace,
                               @NotNull JSEvaluateContext evaluateContext,
                               PsiElement source) {
    processTypeEvaluationResultElement(namespace, source, evaluateContext);
  }

  @Override
  public void processResolvedElement(@NotNull PsiElement element, @NotNull JSEvaluationResultContext evaluateContext) {
    processTypeEvaluationResultElement(null, element, evaluateContext);
  }

  @Override
  public boolean execute(@NotNull PsiElement element, @NotNull final ResolveState state) {
    // Accepts every element and records nothing, so resolve walks never stop early because of this
    // processor.
    return true;
  }

  @Override
  public final void setUnknownElement(@NotNull PsiElement element) {
    // An element that cannot be typed is recorded as an any type with no source and no context,
    // but it still becomes the reported source.
    addPossibleOption(JSAnyType.get(element, false), null, null);
    source = element;
  }

  @Contract("null, null, _-> fail")
  private void processTypeEvaluationResultElement(@Nullable JSNamespace namespace,
                                                  @Nullable PsiElement element,
                                                  @NotNull JSEvaluationResultContext context) {
    if (myResult == null) {
      myResult = new JSTypeEvaluationResult();
    }
    myResult.addResultElement(null, namespace, element, JSEvaluationResultContext.JSEvaluationResultContextImpl.copyFrom(context));
  }

  private void addPossibleOption(@NotNull JSType option, @Nullable PsiElement source, @Nullable JSEvaluationResultContext context) {
    if (myResult == null) {
      myResult = new JSTypeEvaluationResult();
    }
    myResult.addResultElement(option, null, source, JSEvaluationResultContext.JSEvaluationResultContextImpl.copyFrom(context));
  }

  @Nullable
  public final JSType getType() {
    // Returns null when nothing was added, not an any type.
    return myResult != null ? myResult.getType() : null;
  }

  @Nullable
  public PsiElement getSource() {
    return source;
  }

  @Override
  @Nullable
  public JSTypeEvaluationResult getResult() {
    return myResult;
  }
}
