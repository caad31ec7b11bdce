package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets a framework build the completion item of a resolved element itself (the first helper that gives one wins).
 */
public abstract class JSCompletionHelper {
  /**
   * Extension point the helpers register under; they are asked in order.
   */
  public static final ExtensionPointName<JSCompletionHelper> EP_NAME = ExtensionPointName.create("JavaScript.completionHelper");

  /**
   * Returns null when this helper builds no item for the element, so the next helper is asked.
   */
  @Nullable
  public abstract LookupElement createLookupElement(@NotNull PsiElement element, @NotNull String name, boolean sameClass,
                                                    @NotNull JSLookupPriority priority);
}
