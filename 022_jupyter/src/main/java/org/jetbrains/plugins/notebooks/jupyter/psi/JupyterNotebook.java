package org.jetbrains.plugins.notebooks.jupyter.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface JupyterNotebook extends PsiElement {
  @NotNull
  List<JupyterCell> getCellList();

  /**
   * The parser always builds a stem cell, even for empty text.
   */
  @Nullable
  JupyterStemCell getStemCell();
}
