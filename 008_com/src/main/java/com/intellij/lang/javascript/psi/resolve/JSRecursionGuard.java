/*
 * Detects re-entrant evaluation by keeping a stack of (element, evaluation place) pairs being
 * processed, plus a per-element count map for a quick membership check. Callers test
 * isAlreadyProcessingItem, push with addProcessingItem, and must pop with removeProcessingItem in
 * reverse order. A static flag, active while a registered disposable lives, makes a detected
 * recursion throw instead of returning true. Each guard also owns one complexity tracker.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.util.SmartList;

import gnu.trove.TObjectIntHashMap;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class JSRecursionGuard {
  /**
   * A computation run under the recursion guard; true when it finished.
   */
  public interface Runner extends java.util.function.Function<JSRecursionGuard, Boolean> {
    boolean run(@NotNull JSRecursionGuard guard);

    @Override
    default Boolean apply(JSRecursionGuard guard) {
      return run(guard);
    }
  }

  /**
   * This flag is static, so it affects every guard at once. It is cleared when the disposable
   * passed to assertOnRecursionPrevention is disposed.
   */
  private static boolean ourAssertOnPrevention = false;

  public static void assertOnRecursionPrevention(@NotNull Disposable disposable) {
    ourAssertOnPrevention = true;

    Disposer.register(disposable, new Disposable() {
      @Override
      public void dispose() {
        ourAssertOnPrevention = false;
      }
    });
  }

  public static boolean isAssertOnPrevention() {
    return ourAssertOnPrevention;
  }

  /**
   * This list is the stack; the top is the last entry.
   */
  @NotNull private final List<Pair<PsiElement, JSEvaluateContext.JSEvaluationPlace>> processingItems = new SmartList<>();
  /**
   * This map counts how many times each element is on the stack, so an absent element needs no
   * list scan.
   */
  @NotNull private final TObjectIntHashMap<PsiElement> processingItemsSet = new TObjectIntHashMap<>();

  @NotNull private final JSEvaluatorComplexityTracker myComplexityTracker = new JSEvaluatorComplexityTracker();

  public boolean isAlreadyProcessingItem(@NotNull PsiElement element) {
    return isAlreadyProcessingItem(element, JSEvaluateContext.JSEvaluationPlace.DEFAULT);
  }

  public boolean isAlreadyProcessingItem(@NotNull PsiElement element, @NotNull JSEvaluateContext.JSEvaluationPlace place) {
    if (!processingItemsSet.contains(element)) return false;

    // The scan goes from newest to oldest. A match is found only among entries above the nearest
    // one with a lower place ordinal.
    for (int i = processingItems.size() - 1; i >= 0; i--) {
      Pair<PsiElement, JSEvaluateContext.JSEvaluationPlace> pair = processingItems.get(i);
      if (element.equals(pair.first) && place.equals(pair.second)) {
        if (ourAssertOnPrevention) {
          throw new AssertionError("Guard recursion is forbidden. Element text: " + element.getText());
        }
        else return true;
      }
      if (pair.second.ordinal() < place.ordinal()) break; // an item with a lower place ends the search
    }
    return false;
  }

  public void addProcessingItem(@NotNull PsiElement element) {
    addProcessingItem(element, JSEvaluateContext.JSEvaluationPlace.DEFAULT);
  }

  public void addProcessingItem(@NotNull PsiElement element, @NotNull JSEvaluateContext.JSEvaluationPlace place) {
    // An element may be on the stack several times, possibly with different places, so its count
    // is incremented rather than reset.
    if (processingItemsSet.contains(element)) processingItemsSet.increment(element);
    else processingItemsSet.put(element, 1);
    processingItems.add(Pair.create(element, place));
  }

  public void removeProcessingItem(@NotNull PsiElement element) {
    removeProcessingItem(element, JSEvaluateContext.JSEvaluationPlace.DEFAULT);
  }

  public void removeProcessingItem(@NotNull PsiElement element, @NotNull JSEvaluateContext.JSEvaluationPlace place) {
    // This always pops the top entry, whatever the arguments. Mismatched calls are caught only by
    // the assertion below when assertions are enabled.
    final Pair<PsiElement, JSEvaluateContext.JSEvaluationPlace> removed = processingItems.remove(processingItems.size() - 1);
    int i = processingItemsSet.get(element);
    assert (i >= 1);
    // The entry is dropped at count 1, so the contains check in isAlreadyProcessingItem stays
    // exact.
    if (i == 1) processingItemsSet.remove(element);
    else processingItemsSet.adjustValue(element, -1);
    assert removed.first.equals(element) && removed.second.equals(place) : "wrong element removed";
  }

  @NotNull
  public JSEvaluatorComplexityTracker getComplexityTracker() {
    return myComplexityTracker;
  }
}
