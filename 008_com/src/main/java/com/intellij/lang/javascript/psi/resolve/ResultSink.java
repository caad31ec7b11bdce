package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.util.SmartList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * Collects the declarations a resolve processor accepts for a name, at a place.
 */
public abstract class ResultSink {
  @Nullable protected final PsiElement place;
  @Nullable protected List<PsiElement> myResults;

  protected ResultSink(@Nullable PsiElement place) {
    this.place = place;
  }

  /**
   * The name looked for; null when every name is.
   */
  @Nullable
  public abstract String getName();

  /** Whether the place is ActionScript code (qualified names then need imports). */
  protected boolean isActionScript() {
    return place != null && com.intellij.lang.javascript.DialectDetector.isActionScript(place);
  }

  /**
   * Whether the element may be a result.
   */
  public boolean accepts(PsiElement element) {
    return element != null;
  }

  /**
   * @return false if processing should stop after this element
   */
  public boolean addResult(@Nullable PsiElement element, @Nullable ResolveState state, @Nullable PsiElement placeTopParent) {
    if (element == null) return true;
    if (myResults == null) myResults = new SmartList<>();
    myResults.add(element);
    return true;
  }

  /**
   * Adds a declaration that matches the name but cannot be used as it is, with the message key of its problem.
   */
  public abstract void addCandidateResult(PsiElement element, boolean isCompleteMatch, @Nullable String problemKey);

  @Nullable
  public PsiElement getResult() {
    return myResults == null || myResults.isEmpty() ? null : myResults.get(0);
  }

  @Nullable
  public List<PsiElement> getResults() {
    return myResults;
  }

  public boolean hasResults() {
    return myResults != null && !myResults.isEmpty();
  }

  @NotNull
  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + getName() + ")" + (myResults != null ? myResults : "[]");
  }
}
