package com.intellij.lang.javascript.psi.resolve.context;

import com.intellij.lang.javascript.psi.JSCallItem;
import com.intellij.lang.javascript.psi.JSNewExpression;
import org.jetbrains.annotations.Nullable;

/**
 * Evaluation in an instance context: the type found is what "new" makes of it (the constructed instance), for the
 * given "new" expression or call item, or with none known (INSTANCE).
 */
public class JSApplyInstanceContextElement implements JSApplyContextElement {
  /** An instance context with no call to take arguments from. */
  public static final JSApplyInstanceContextElement INSTANCE = new JSApplyInstanceContextElement(null);

  /**
   * Null for INSTANCE, and then getNewExpression returns null too.
   */
  @Nullable private final JSCallItem myCallItem;

  public JSApplyInstanceContextElement(@Nullable JSCallItem callItem) {
    myCallItem = callItem;
  }

  /** The call ("new F(...)", or a construct signature's item) whose result is the instance; null when none is known. */
  @Nullable
  public JSCallItem getCallItem() {
    return myCallItem;
  }

  /** The "new" expression of the context, when it is one. */
  @Nullable
  public JSNewExpression getNewExpression() {
    // Any call item other than a JSNewExpression gives null here, even though getCallItem still
    // returns it.
    return myCallItem instanceof JSNewExpression ? (JSNewExpression)myCallItem : null;
  }
}
