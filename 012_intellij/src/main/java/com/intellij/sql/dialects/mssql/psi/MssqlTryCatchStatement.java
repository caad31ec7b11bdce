package com.intellij.sql.dialects.mssql.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.dialects.mssql.MssqlElementTypes;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.impl.SqlBlockStatementImpl;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * BEGIN TRY ... END TRY BEGIN CATCH ... END CATCH: the statements of the try part, then the catch
 * clause.
 */
public class MssqlTryCatchStatement extends SqlBlockStatementImpl {
  public MssqlTryCatchStatement(@NotNull IElementType type) {
    super(type);
  }

  /**
   * The elements of the block: its statements and its catch clause.
   */
  public @NotNull List<PsiElement> getBlockElements() {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // Children that are not SqlElement are left out. The catch clause, parsed last, ends the
      // list when present.
      if (child instanceof SqlElement) result.add(child);
    }
    return result;
  }

  /**
   * The CATCH part, or null while it is not written.
   */
  public @Nullable SqlElement getCatchBlock() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // Matched by element type rather than class. The cast assumes the catch clause node is a
      // SqlElement.
      if (PsiUtilCore.getElementType(child) == MssqlElementTypes.Misc.MSSQL_CATCH_CLAUSE) return (SqlElement)child;
    }
    return null;
  }
}
