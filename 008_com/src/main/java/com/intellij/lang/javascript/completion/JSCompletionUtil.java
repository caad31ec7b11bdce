package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.registry.Registry;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Priorities of JavaScript completion items and the pushing of items into the result set.
 */
public final class JSCompletionUtil {
  /** Kept on a merged item: the priority and proximity it is to get once built. */
  public static final Key<Integer> PRIORITY = Key.create("js.completion.priority");
  /**
   * Read by getLookupElementProximity only when the item is not a PrioritizedLookupElement.
   */
  public static final Key<Integer> PROXIMITY = Key.create("js.completion.proximity");

  private JSCompletionUtil() {
  }

  /** How many items one completion collects before it stops looking (the host's completion variant limit). */
  public static int getCompletionLimit() {
    // Falls back to 500 when the registry holds no value for the key.
    return Registry.intValue("ide.completion.variant.limit", 500);
  }

  /** Too many items were found: the list is made again once the user types more of the name. */
  public static void handleOverflow(@NotNull CompletionResultSet resultSet) {
    // Any change of the typed prefix runs the completion again, so items cut off by the limit can
    // show up.
    resultSet.restartCompletionOnAnyPrefixChange();
  }

  /**
   * Adds the variants not pushed before (by lookup string), each with the default insert handler where it has none; returns
   * those added.
   */
  @NotNull
  public static Collection<LookupElement> pushVariants(@NotNull Collection<? extends LookupElement> variants,
                                                       @NotNull Set<String> alreadyPushed,
                                                       @NotNull CompletionResultSet resultSet) {
    // The set is only read here: two variants with the same lookup string in one call are both
    // added. Adding the returned items to the set is what makes later calls skip them.
    List<LookupElement> pushed = new ArrayList<>(variants.size());
    for (LookupElement variant : variants) {
      if (alreadyPushed.contains(variant.getLookupString())) continue;
      // The result set gets the builder with the default handler. The returned list keeps the
      // variant as it was passed in.
      resultSet.addElement(variant instanceof LookupElementBuilder && ((LookupElementBuilder)variant).getInsertHandler() == null
                           ? ((LookupElementBuilder)variant).withInsertHandler(JSInsertHandler.DEFAULT) : variant);
      pushed.add(variant);
    }
    return pushed;
  }

  /** The item with the priority and proximity of the JavaScript priority (the proximity also kept under EXPLICIT_PROXIMITY_KEY). */
  @NotNull
  public static LookupElement withJSLookupPriority(@NotNull LookupElement element, @NotNull JSLookupPriority priority) {
    LookupElement result = PrioritizedLookupElement.withPriority(element, priority.getPriorityValue());
    result = PrioritizedLookupElement.withExplicitProximity(result, priority.getProximityValue());
    // Also kept as user data on the outermost wrapper, so readers of EXPLICIT_PROXIMITY_KEY find
    // it without unwrapping.
    result.putUserData(JSLookupPriority.EXPLICIT_PROXIMITY_KEY, priority.getProximityValue());
    return result;
  }

  public static double getLookupElementPriority(@NotNull LookupElement element) {
    // Only an outermost PrioritizedLookupElement counts; anything else falls back to the PRIORITY
    // data, and with none of it the priority is 0.
    if (element instanceof PrioritizedLookupElement) return ((PrioritizedLookupElement<?>)element).getPriority();
    Integer priority = element.getUserData(PRIORITY);
    return priority != null ? priority : 0;
  }

  public static int getLookupElementProximity(@NotNull LookupElement element) {
    // Same order as for priority: the wrapper, then PROXIMITY, then 0.
    if (element instanceof PrioritizedLookupElement) return ((PrioritizedLookupElement<?>)element).getExplicitProximity();
    Integer proximity = element.getUserData(PROXIMITY);
    return proximity != null ? proximity : 0;
  }
}
