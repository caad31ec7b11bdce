/*
 * Collects completion variants into an in-memory list instead of emitting them, so a caller can
 * read them back through getCollectedItems once contributors have run. addElement is the only way
 * items get in. It skips repeated names and then gives each kept item a lookup priority. The
 * prefix-matcher, sorter, restart and advertisement hooks do nothing, so a contributor that calls
 * them keeps writing into this same collector.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.CompletionResult;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionSorter;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.javascript.psi.JSCommonTypeNames;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class TextReferencePropertiesCollector extends CompletionResultSet {


  protected TextReferencePropertiesCollector(@NotNull PrefixMatcher prefixMatcher,
                                             @NotNull Consumer<CompletionResult> consumer) {
    super(prefixMatcher, consumer, null);
  }

  public void restartCompletionOnPrefixChange(final ElementPattern<String> restartChecker) {
  }

  public void restartCompletionWhenNothingMatches() {
  }

  /**
   * Returns the backing list itself, so items added after this call also appear in a list already
   * handed out.
   */
  @NotNull
  public List<LookupElement> getCollectedItems() {
    return myCollectedItems;
  }

  @Override
  public void addElement(@NotNull LookupElement element) {
    final PsiElement psiElement = element.getPsiElement();
    // Only elements whose PSI target is named are deduplicated, by name alone: once "foo" is
    // added, any later element whose target is also named "foo" is dropped, even if it is a
    // different declaration. Elements without a named target are never filtered here.
    if (psiElement instanceof PsiNamedElement && !addedItems.add(((PsiNamedElement)psiElement).getName())) return;

    if (psiElement != null) {
      // Finds the nearest enclosing TypeScript interface of the target, if there is one.
      TypeScriptInterface anInterface = PsiTreeUtil.getParentOfType(psiElement, TypeScriptInterface.class);
      // Members declared inside an interface whose qualified name is in
      // OBJECT_FUNCTION_CLASS_NAMES get NESTING_LEVEL_1, replacing any priority they arrived with.
      if (anInterface != null && JSCommonTypeNames.OBJECT_FUNCTION_CLASS_NAMES.contains(anInterface.getQualifiedName())) {
        myCollectedItems.add(JSCompletionUtil.withJSLookupPriority(element, JSLookupPriority.NESTING_LEVEL_1));
        return;
      }
    }

    // Items already carrying a priority at or below the TOP_LEVEL_SYMBOLS_FROM_OTHER_FILES value
    // keep it unchanged.
    if (element instanceof PrioritizedLookupElement &&
        ((PrioritizedLookupElement)element).getPriority() <= JSLookupPriority.TOP_LEVEL_SYMBOLS_FROM_OTHER_FILES.getPriorityValue()) {
      myCollectedItems.add(element);
    }
    else {
      // Unprioritized items, and items prioritized above that threshold, are rewrapped with
      // SMART_PRIORITY.
      myCollectedItems.add(JSCompletionUtil.withJSLookupPriority(element, JSLookupPriority.SMART_PRIORITY));
    }
  }

  /**
   * Returns this rather than a new result set, so the given matcher is ignored and later additions
   * still land in this collector's list.
   */
  @NotNull
  @Override
  public CompletionResultSet withPrefixMatcher(@NotNull PrefixMatcher matcher) {
    return this;
  }

  @NotNull
  @Override
  public CompletionResultSet withPrefixMatcher(@NotNull String prefix) {
    return this;
  }

  @NotNull
  @Override
  public CompletionResultSet withRelevanceSorter(@NotNull CompletionSorter sorter) {
    // The sorter is ignored as well; ordering comes only from the priorities set in addElement.
    return this;
  }

  @Override
  public void addLookupAdvertisement(@NotNull String text) {
  }

  /**
   * Accepted items in the order they were added.
   */
  private final List<LookupElement> myCollectedItems = ContainerUtil.newArrayList();
  /**
   * Names already seen, used by addElement to reject repeats.
   */
  private final Set<String> addedItems = new HashSet<>();

  @NotNull
  public CompletionResultSet caseInsensitive() {
    return this;
  }
}
