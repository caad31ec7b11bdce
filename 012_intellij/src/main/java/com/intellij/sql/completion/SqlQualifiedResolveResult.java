package com.intellij.sql.completion;

import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.SqlResolveResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a completion item stands for: the element offered and the qualifier (context) it was found through, if any.
 */
public final class SqlQualifiedResolveResult implements SqlResolveResult {
  /**
   * Null when the element was found without a qualifier.
   */
  private final PsiElement myQualifier;
  private final PsiElement myElement;

  public SqlQualifiedResolveResult(@Nullable PsiElement qualifier, @NotNull PsiElement element) {
    myQualifier = qualifier;
    myElement = element;
  }

  @Override
  public @Nullable PsiElement getQualifier() {
    return myQualifier;
  }

  @Override
  public @NotNull PsiElement getElement() {
    return myElement;
  }

  @Override
  public boolean isValidResult() {
    // Valid as long as the element is; the qualifier is not checked.
    return myElement.isValid();
  }

  @Override
  public String toString() {
    // Shown as the element alone.
    return String.valueOf(myElement);
  }
}
