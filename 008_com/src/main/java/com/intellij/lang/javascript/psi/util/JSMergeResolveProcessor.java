package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.resolve.JSResolveProcessorBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Local resolve that keeps every declaration of the name it is given (nearest first), so that declarations in
 * different branches are all seen; assignments that define the name count only when asked for.
 */
public class JSMergeResolveProcessor extends JSResolveProcessorBase {
  private final boolean myIncludeDefinitions;
  private final List<PsiElement> myResults = new ArrayList<>();

  public JSMergeResolveProcessor(@NotNull String name, boolean includeDefinitions) {
    super(name);
    myIncludeDefinitions = includeDefinitions;
  }

  @Override
  public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
    // A declaration reached twice is kept once, at the place of its first arrival.
    if (accepts(element, getName(), myIncludeDefinitions) && !myResults.contains(element)) myResults.add(element);
    // Always true: the walk never stops early.
    return true;
  }

  @NotNull
  public List<PsiElement> getResults() {
    // The processor's own list, not a copy.
    return myResults;
  }

  static boolean accepts(@NotNull PsiElement element, @Nullable String name, boolean includeDefinitions) {
    // Definition expressions are rejected unless asked for, even when they are named and match.
    if (element instanceof JSDefinitionExpression && !includeDefinitions) return false;
    // A null name matches every named element. Elements without a name type never match.
    return element instanceof PsiNamedElement && (name == null || name.equals(((PsiNamedElement)element).getName()));
  }
}
