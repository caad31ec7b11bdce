package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.resolve.JSResolveProcessorBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Local resolve: stops at the first declaration of the name it is given (from the nearest one on); assignments that
 * define the name count only when asked for.
 */
public class JSFindFirstResolveProcessor extends JSResolveProcessorBase {
  private final boolean myIncludeDefinitions;
  @Nullable private PsiElement myResult;

  public JSFindFirstResolveProcessor(@NotNull String name, boolean includeDefinitions) {
    super(name);
    myIncludeDefinitions = includeDefinitions;
  }

  @Override
  public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
    // Uses the same acceptance rule as JSMergeResolveProcessor. An element that does not match
    // lets the walk go on.
    if (!JSMergeResolveProcessor.accepts(element, getName(), myIncludeDefinitions)) return true;
    myResult = element;
    // Returning false stops the walk, so only the first accepted element is kept.
    return false;
  }

  @Nullable
  public PsiElement getResult() {
    // Null when no element matched.
    return myResult;
  }
}
