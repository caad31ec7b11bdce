package com.intellij.sql.dialects.postgres.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlStatement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers over the trees of the PostgreSQL family.
 */
public final class PgPsiUtil {
  /**
   * Protected, so only subclasses and this package can create one; the class holds only static
   * helpers.
   */
  private PgPsiUtil() {
  }

  /**
   * The statement that is the body of a routine: the first statement in its code block (the lazily parsed node of the
   * block type inside the child of the parent type), or null when the routine has none parsed.
   */
  public static @Nullable SqlStatement getPgBody(@NotNull PsiElement routine, @NotNull IElementType parentType, @NotNull IElementType blockType) {
    // Only the routine's direct children are searched for the parent type. Without one, there is
    // no body.
    ASTNode parent = routine.getNode().findChildByType(parentType);
    if (parent == null) return null;
    // The search is depth-first in document order, so the first block met wins.
    ASTNode block = findDescendant(parent, blockType);
    // With no block, the statement is looked for directly under the parent.
    return PsiTreeUtil.findChildOfType((block != null ? block : parent).getPsi(), SqlStatement.class);
  }

  /**
   * Searches below the node, not the node itself, in document order. Returns null when no
   * descendant has the type.
   */
  private static @Nullable ASTNode findDescendant(@NotNull ASTNode node, @NotNull IElementType type) {
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == type) return child;
      ASTNode found = findDescendant(child, type);
      if (found != null) return found;
    }
    return null;
  }
}
