package org.jetbrains.plugins.notebooks.jupyter.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterSource;
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterVisitor;

public class JupyterSourceImpl extends ASTWrapperPsiElement implements JupyterSource {
  public JupyterSourceImpl(@NotNull ASTNode node) {super(node);}

  public void accept(@NotNull JupyterVisitor visitor) {
    visitor.visitSource(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // The typed visitSource dispatch applies only to JupyterVisitor; other visitors are handled by
    // the inherited accept.
    if (visitor instanceof JupyterVisitor) accept((JupyterVisitor)visitor);
    else super.accept(visitor);
  }
}
