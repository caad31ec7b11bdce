package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.resolve.processors.JSCandidateResultProcessor;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * A resolve processor that hands what it finds to a result sink.
 */
public class SinkResolveProcessor<T extends ResultSink> extends ResolveProcessor implements JSCandidateResultProcessor {
  @NotNull protected final T myResultSink;

  public SinkResolveProcessor(@Nullable String name, @Nullable PsiElement place, @NotNull T resultSink) {
    super(name, place);
    myResultSink = resultSink;
  }

  public SinkResolveProcessor(@Nullable String name, @NotNull T resultSink) {
    this(name, null, resultSink);
  }

  public SinkResolveProcessor(@Nullable String name, boolean toProcessHierarchy, @NotNull T resultSink) {
    this(name, resultSink);
    setToProcessHierarchy(toProcessHierarchy);
  }

  public SinkResolveProcessor(@NotNull T resultSink) {
    // The name and place are taken from the sink, so the processor and the sink agree on them.
    this(resultSink.getName(), resultSink.place, resultSink);
  }

  private boolean myEncounteredAnyTypeAccess;
  private boolean myEncounteredDynamicClasses;

  /** Whether the walk went through a value of the any type ("*" in ActionScript), whose members cannot be listed. */
  public boolean processingEncounteredAnyTypeAccess() {
    return myEncounteredAnyTypeAccess;
  }

  public void setProcessingEncounteredAnyTypeAccess() {
    myEncounteredAnyTypeAccess = true;
  }

  /** Whether the walk went through a dynamic class (ActionScript), which may have members it does not declare. */
  public boolean isEncounteredDynamicClasses() {
    return myEncounteredDynamicClasses;
  }

  public void setEncounteredDynamicClasses() {
    myEncounteredDynamicClasses = true;
  }

  /** The walk is seen from inside the class (its private and protected members are visible). */
  public void configureClassScope(JSClass jsClass) {
    // This may create the accessibility handler if it does not exist yet.
    getAccessibilityProcessingHandler().configureClassScope(jsClass);
  }

  public void setAllowUnqualifiedStaticsFromInstance(boolean allow) {
    getAccessibilityProcessingHandler().setAllowUnqualifiedStaticsFromInstance(allow);
  }

  @NotNull
  public T getResultSink() {
    return myResultSink;
  }

  @Override
  public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
    // Implicit elements are dropped before the sink sees them. Returning true keeps the walk
    // going.
    if (isSkipImplicitDeclarations() && element instanceof JSImplicitElement) return true;
    if (!myResultSink.accepts(element)) return true;
    // The sink's answer decides whether the walk stops.
    return myResultSink.addResult(element, state, null);
  }

  /**
   * Adds a declaration that matches but has a problem (inaccessible, not exported), with the problem's message key.
   */
  public void addPossibleCandidateResult(@NotNull PsiElement element, @Nullable String problemKey) {
    // Not filtered through accepts, and always passed as an incomplete match.
    myResultSink.addCandidateResult(element, false, problemKey);
  }

  @Override
  public void executeCandidateResult(PsiElement element, String messageKey) {
    // Only candidates the sink accepts reach it, and these are passed as complete matches.
    if (element != null && myResultSink.accepts(element)) {
      myResultSink.addCandidateResult(element, true, messageKey);
    }
  }

  @Nullable
  public PsiElement getResult() {
    return myResultSink.getResult();
  }

  @Nullable
  public List<PsiElement> getResults() {
    return myResultSink.getResults();
  }

  @NotNull
  public ResolveResult[] getResultsAsResolveResults() {
    // A ResolveResultSink converts its own results; other sinks have their elements wrapped here.
    if (myResultSink instanceof ResolveResultSink) return ((ResolveResultSink)myResultSink).getResultsAsResolveResults();
    List<PsiElement> results = myResultSink.getResults();
    // Never null: no results give an empty array.
    return results == null ? ResolveResult.EMPTY_ARRAY : JSResolveResult.toResolveResults(results);
  }
}
