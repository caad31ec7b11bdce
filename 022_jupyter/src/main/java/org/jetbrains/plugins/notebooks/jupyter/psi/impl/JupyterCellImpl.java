/*
 * Wraps a notebook cell's AST node as a PSI element. Its getters read the marker, the optional
 * magic and the source from the node's direct children, and accept routes Jupyter visitors to
 * visitCell.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell;
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCellMagic;
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCellMarker;
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterSource;
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterVisitor;

public class JupyterCellImpl extends ASTWrapperPsiElement implements JupyterCell {
  public JupyterCellImpl(@NotNull ASTNode node) {super(node);}

  public void accept(@NotNull JupyterVisitor visitor) {
    visitor.visitCell(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // A JupyterVisitor gets the cell-specific callback. Any other visitor falls back to the
    // superclass's generic element handling.
    if (visitor instanceof JupyterVisitor) accept((JupyterVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public JupyterCellMagic getCellMagic() {
    // Returns the first direct child of that type, or null when the cell has none.
    return (findChildByClass(JupyterCellMagic.class));
  }

  @Override
  @NotNull
  public JupyterCellMarker getCellMarker() {
    // Unlike the magic, a missing marker is treated as an error rather than returned as null.
    return (findNotNullChildByClass(JupyterCellMarker.class));
  }

  @Override
  @NotNull
  public JupyterSource getSource() {
    return (findNotNullChildByClass(JupyterSource.class));
  }
}
