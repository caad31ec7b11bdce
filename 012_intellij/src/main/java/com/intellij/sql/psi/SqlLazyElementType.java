package com.intellij.sql.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.ILazyParseableElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The type of a node of SQL text parsed only when its children are first asked for (a routine's
 * body): a subtype says how its builder is made and filled.
 */
public abstract class SqlLazyElementType extends ILazyParseableElementType {
  /**
   * Takes any language rather than SqlLanguage.INSTANCE, so a subtype can bind the node to another
   * language.
   */
  protected SqlLazyElementType(@NonNls @NotNull String debugName, @NotNull Language language) {
    super(debugName, language);
  }

  /**
   * A builder holding the chameleon's text parsed (its root marker done).
   */
  public abstract PsiBuilder parseLight(ASTNode chameleon);
}
