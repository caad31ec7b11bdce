package org.jetbrains.plugins.notebooks.jupyter.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;

/**
 * Each visit method falls back to visitPsiElement and then visitElement, so a subclass that
 * overrides only visitElement still sees every Jupyter element.
 */
public class JupyterVisitor extends PsiElementVisitor {
  public void visitNotebook(@NotNull JupyterNotebook o) { visitPsiElement(o); }

  public void visitStemCell(@NotNull JupyterStemCell o) { visitPsiElement(o); }

  public void visitCell(@NotNull JupyterCell o) { visitPsiElement(o); }

  public void visitCellMarker(@NotNull JupyterCellMarker o) { visitPsiElement(o); }

  public void visitCellMagic(@NotNull JupyterCellMagic o) { visitPsiElement(o); }

  public void visitSource(@NotNull JupyterSource o) { visitPsiElement(o); }

  public void visitPsiElement(@NotNull PsiElement o) { visitElement(o); }
}
