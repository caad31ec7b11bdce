/*
 * Wraps a stem cell's AST node as a PSI element whose only exposed child is its source. Visitors
 * are routed to visitStemCell.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterSource;
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterStemCell;
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterVisitor;

public class JupyterStemCellImpl extends ASTWrapperPsiElement implements JupyterStemCell {
  public JupyterStemCellImpl(@NotNull ASTNode node) {super(node);}

  public void accept(@NotNull JupyterVisitor visitor) {
    visitor.visitStemCell(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Uses the same dispatch as the cell element: a JupyterVisitor gets visitStemCell and other
    // visitors go to the superclass.
    if (visitor instanceof JupyterVisitor) accept((JupyterVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public JupyterSource getSource() {
    // A stem cell without a source child is treated as an error rather than returning null.
    return (findNotNullChildByClass(JupyterSource.class));
  }
}
