package com.intellij.lang.javascript.linter;

import com.intellij.codeInsight.intention.IntentionAction;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The fixes offered with a linter's problem of a whole file (beside the linter's settings): the others a check adds, such as
 * installing the missing package.
 */
public class JSLinterStandardFixes {
  /**
   * Empty by default and never null. A list that is set is held as given, not copied.
   */
  @NotNull private List<IntentionAction> myOtherFixes = Collections.emptyList();

  @NotNull
  public List<IntentionAction> getOtherFixes() {
    return myOtherFixes;
  }

  /**
   * Returns this, so calls can be chained.
   */
  public JSLinterStandardFixes setOtherFixes(@NotNull List<IntentionAction> otherFixes) {
    myOtherFixes = otherFixes;
    return this;
  }
}
