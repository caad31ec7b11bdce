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

  /** How many function scopes the walk has entered since the place (completion ranks nearer declarations first). */
  protected int myCurrentNestingLevel;

  /** Whether the place is TypeScript code. */
  protected boolean isTypeScript() {
    return place != null && com.intellij.lang.javascript.DialectDetector.isTypeScript(place);
  }

  /** How many scopes out from the place the result is declared (0: the innermost scope, or another file). */
  protected int getNestingLevelForResultElement(@NotNull PsiElement element, int index) {
    // A result in another file, or any result when there is no place, counts as level 0, the same
    // as the innermost scope.
    if (place == null || element.getContainingFile() != place.getContainingFile()) return 0;
    int level = 0;
    // Counts the execution scopes passed before one that contains the element. Example: the place
    // is in function inner, nested in outer, and the element is declared in outer; inner does not
    // contain it, so outer is reached at level 1.
    for (PsiElement scope = com.intellij.psi.util.PsiTreeUtil.getParentOfType(place, com.intellij.lang.javascript.psi.JSExecutionScope.class);
         scope != null;
         scope = com.intellij.psi.util.PsiTreeUtil.getParentOfType(scope, com.intellij.lang.javascript.psi.JSExecutionScope.class)) {
      // The containment is strict: a scope that is the element itself does not count as containing
      // it.
      if (com.intellij.psi.util.PsiTreeUtil.isAncestor(scope, element, true)) return level;
      level++;
    }
    // No enclosing scope contains the element, so this is the number of all scopes passed.
    return level;
  }

  /** Told when the walk enters a scope (a class, a function) on its way out from the place. */
  public void startingParent(PsiElement parent, ResolveProcessor resolveProcessor) {
  }

  /** Whether top-level declarations are left out (nothing typed yet, where they would flood the list). */
  public boolean skipTopLevelItems() {
    return false;
  }

  /** Whether a top-level class of the name is wanted. */
  public boolean needTopLevelClassName(String name) {
    return true;
  }

  /** Told when the walk leaves the place's file for the declarations of other files (the global ones). */
  public void startGlobalDeclarations() {
  }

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
    // A null element is ignored, and the walk goes on.
    if (element == null) return true;
    // The list is made on the first result, so getResults gives null, not an empty list, until
    // something is added.
    if (myResults == null) myResults = new SmartList<>();
    myResults.add(element);
    return true;
  }

  /**
   * Adds a declaration that matches the name but cannot be used as it is, with the message key of its problem.
   */
  public void addCandidateResult(PsiElement element, boolean isCompleteMatch, @Nullable String problemKey) {
    // by default a candidate that cannot be used is not kept
  }

  @Nullable
  public PsiElement getResult() {
    // The first result added is the one returned.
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
    // Prints "[]" when no list was ever made.
    return getClass().getSimpleName() + "(" + getName() + ")" + (myResults != null ? myResults : "[]");
  }
}
