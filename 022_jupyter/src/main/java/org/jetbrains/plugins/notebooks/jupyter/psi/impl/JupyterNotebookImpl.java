/*
 * Wraps the notebook's AST node as a PSI element. It exposes the node's cells as a list and its
 * optional stem cell, and accept routes Jupyter visitors to visitNotebook.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell;
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterNotebook;
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterStemCell;
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterVisitor;

public class JupyterNotebookImpl extends ASTWrapperPsiElement implements JupyterNotebook {
  public JupyterNotebookImpl(@NotNull ASTNode node) {super(node);}

  public void accept(@NotNull JupyterVisitor visitor) {
    visitor.visitNotebook(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // A JupyterVisitor gets the notebook-specific callback, and other visitors take the superclass
    // path.
    if (visitor instanceof JupyterVisitor) accept((JupyterVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<JupyterCell> getCellList() {
    // Collects only direct children that implement JupyterCell, in document order. A notebook with
    // no such children yields an empty list, not null.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JupyterCell.class);
  }

  @Override
  @Nullable
  public JupyterStemCell getStemCell() {
    // Returns the first direct child of that type, or null if there is none.
    return (findChildByClass(JupyterStemCell.class));
  }
}
