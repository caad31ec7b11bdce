/*
 * Ranks JavaScript completion items. Each constant pairs a priority value with a proximity value,
 * and static methods choose a constant from match type, scope nesting and parameter-name matching.
 * The renderer compares against MAX_PRIORITY with compareTo, so declaration order, not the stored
 * numbers, decides that test. SMART_PRIORITY and MATCHED_PARAMETER_NAME carry the same pair,
 * (103,0).
 */
package com.intellij.lang.javascript.completion;

import com.intellij.lang.javascript.psi.resolve.BaseJSSymbolProcessor;
import com.intellij.openapi.util.Key;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Constants are listed in ascending order of priority value, and by proximity within equal
 * priorities.
 */
public enum JSLookupPriority {
  LOWEST_PRIORITY(0,0),

  NO_RELEVANT_SMARTNESS_PRIORITY(1,0),
  RELEVANT_SMARTNESS_PRIORITY(1,1),
  NO_RELEVANT_NO_SMARTNESS_PRIORITY(1,2),

  NON_CONTEXT_KEYWORDS_PRIORITY(5,0),
  RELEVANT_NO_SMARTNESS_PRIORITY(5,1),
  TOP_LEVEL_SYMBOLS_FROM_OTHER_FILES(5,2),
  CONDITIONAL_COMPILATION_CONSTANTS_PRIORITY(5,3),
  KEYWORDS_PRIORITY(5,4),
  MAX_PRIORITY(5,5),
  NEIGHBOUR_REFERENCES_PRIORITY(5,6),

  SMART_MATCHED_PARAMETER_NAME(8,0),
  /**
   * Within priority 99, a closer nesting level has a higher proximity: level 1 is 99, level 5 is
   * 95, and any deeper level is 94.
   */
  NESTING_LEVEL_REST(99,94),
  NESTING_LEVEL_5(99,95),
  NESTING_LEVEL_4(99,96),
  NESTING_LEVEL_3(99,97),
  NESTING_LEVEL_2(99,98),
  NESTING_LEVEL_1(99,99),
  LOCAL_SCOPE_MAX_PRIORITY_EXOTIC(100,0),
  LOCAL_SCOPE_MAX_PRIORITY(101,0),
  SMART_KEYWORDS_PRIORITY(102,0),
  SMART_PRIORITY(103,0),
  MATCHED_PARAMETER_NAME(103,0),
  MATCHED_TYPE_PRIORITY(104,0);


  public static final Key<Integer> EXPLICIT_PROXIMITY_KEY = Key.create("js.explicit.proximity.key");

  private final int myPriority;
  private final int myProximity;

  JSLookupPriority(final int priority, final int proximity) {
    myPriority = priority;
    myProximity = proximity;
  }

  @NotNull
  public static JSLookupPriority getSameFileValue(final boolean matchesReferencedParameterName, final int nestingLevel) {
    if (matchesReferencedParameterName) return MATCHED_PARAMETER_NAME;
    // A negative nesting level gives the low (1,2) constant. For example, getSameFileValue(false,
    // 3) gives NESTING_LEVEL_3, which is (99,97).
    if (nestingLevel < 0) return NO_RELEVANT_NO_SMARTNESS_PRIORITY;
    return JSLookupPriority.getNestingLevelPriority(nestingLevel);
  }

  @NotNull
  public static JSLookupPriority getNestingLevelPriority(final int nestingLevelDifference) {
    // Zero nesting difference maps to LOCAL_SCOPE_MAX_PRIORITY (101,0), above every nesting level.
    // Values above 5, and negative values, fall through to NESTING_LEVEL_REST.
    if (nestingLevelDifference ==0) return LOCAL_SCOPE_MAX_PRIORITY;
    if (nestingLevelDifference ==1) return NESTING_LEVEL_1;
    if (nestingLevelDifference ==2) return NESTING_LEVEL_2;
    if (nestingLevelDifference ==3) return NESTING_LEVEL_3;
    if (nestingLevelDifference ==4) return NESTING_LEVEL_4;
    if (nestingLevelDifference ==5) return NESTING_LEVEL_5;
    return NESTING_LEVEL_REST;
  }

  @NotNull
  public static JSLookupPriority getLookupPriority(final @Nullable BaseJSSymbolProcessor.MatchType match,
                                                   final boolean isExpectedNamespace,
                                                   final boolean hasSmartnessAvailable) {
    // A COMPLETE match wins outright. Otherwise the two flags choose among four constants; for
    // example, smartness available but namespace not expected gives NO_RELEVANT_SMARTNESS_PRIORITY
    // (1,0).
    if (match == BaseJSSymbolProcessor.MatchType.COMPLETE) return LOCAL_SCOPE_MAX_PRIORITY;
    return hasSmartnessAvailable ? (isExpectedNamespace ? RELEVANT_SMARTNESS_PRIORITY : NO_RELEVANT_SMARTNESS_PRIORITY) :
           (isExpectedNamespace ? RELEVANT_NO_SMARTNESS_PRIORITY : NO_RELEVANT_NO_SMARTNESS_PRIORITY);
  }

  public static JSLookupPriority getSameTypeValue(final boolean matchesReferencedParameterName,
                                                final BaseJSSymbolProcessor.MatchType matchTypeForParameterName, int nestingLevelDifference) {
    // A parameter-name match counts only when the match type is COMPLETE or COMPLETE_WITH_CONTEXT.
    // Those match types without a name match use the nesting priority, and any other match type,
    // including null, gives the (1,2) constant.
    return matchesReferencedParameterName &&
           (matchTypeForParameterName == BaseJSSymbolProcessor.MatchType.COMPLETE_WITH_CONTEXT ||
            matchTypeForParameterName == BaseJSSymbolProcessor.MatchType.COMPLETE) ?
           MATCHED_PARAMETER_NAME :
           (matchTypeForParameterName == BaseJSSymbolProcessor.MatchType.COMPLETE_WITH_CONTEXT ||
           matchTypeForParameterName == BaseJSSymbolProcessor.MatchType.COMPLETE ?
            getNestingLevelPriority(nestingLevelDifference) :
            NO_RELEVANT_NO_SMARTNESS_PRIORITY);
  }

  public static JSLookupPriority getSmartVariantPriority(final boolean matches) {
    return matches ? SMART_MATCHED_PARAMETER_NAME : MAX_PRIORITY;
  }

  public int getPriorityValue() {
    return myPriority;
  }

  public int getProximityValue() {
    return myProximity;
  }
}
