package org.jetbrains.plugins.notebooks.jupyter.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.plugins.notebooks.jupyter.psi.impl.JupyterCellImpl;
import org.jetbrains.plugins.notebooks.jupyter.psi.impl.JupyterCellMagicImpl;
import org.jetbrains.plugins.notebooks.jupyter.psi.impl.JupyterCellMarkerImpl;
import org.jetbrains.plugins.notebooks.jupyter.psi.impl.JupyterNotebookImpl;
import org.jetbrains.plugins.notebooks.jupyter.psi.impl.JupyterSourceImpl;
import org.jetbrains.plugins.notebooks.jupyter.psi.impl.JupyterStemCellImpl;

/**
 * Node types of the notebook language: a notebook holds a stem cell (the text before the first cell marker) and the cells; a cell
 * holds its marker line, an optional cell magic line and its source.
 */
public interface JupyterTypes {
  /**
   * Composite nodes built by the parser; each must have a case in Factory.
   */
  IElementType NOTEBOOK = new JupyterElementType("NOTEBOOK");
  IElementType STEM_CELL = new JupyterElementType("STEM_CELL");
  IElementType CELL = new JupyterElementType("CELL");
  IElementType CELL_MARKER = new JupyterElementType("CELL_MARKER");
  IElementType CELL_MAGIC = new JupyterElementType("CELL_MAGIC");
  IElementType SOURCE = new JupyterElementType("SOURCE");

  /** A marker line ("#%%" with its line break); the " md" and " raw" suffixes start markdown and raw cells. */
  IElementType CODE_MARKER = new JupyterTokenType("CODE_MARKER");
  IElementType MARKDOWN_MARKER = new JupyterTokenType("MARKDOWN_MARKER");
  IElementType RAW_MARKER = new JupyterTokenType("RAW_MARKER");
  /** A code cell's first line when it is a cell magic ("%%time"). */
  IElementType MAGIC = new JupyterTokenType("MAGIC");
  /**
   * One token per cell's source, covering all its text up to the next marker.
   */
  IElementType CODE_SOURCE = new JupyterTokenType("CODE_SOURCE");
  IElementType MARKDOWN_SOURCE = new JupyterTokenType("MARKDOWN_SOURCE");
  IElementType RAW_SOURCE = new JupyterTokenType("RAW_SOURCE");

  /** What stands outside the code (or markdown) in the Python (or Markdown) tree of the notebook. */
  IElementType OUTER = new JupyterElementType("OUTER");
  IElementType PYTHON_TEMPLATE = new JupyterCodeTemplate();
  IElementType MARKDOWN_TEMPLATE = new JupyterMarkdownTemplate();

  class Factory {
    /**
     * Only composite types reach here; token types never do.
     */
    public static PsiElement createElement(ASTNode node) {
      IElementType type = node.getElementType();
      if (type == NOTEBOOK) return new JupyterNotebookImpl(node);
      if (type == STEM_CELL) return new JupyterStemCellImpl(node);
      if (type == CELL) return new JupyterCellImpl(node);
      if (type == CELL_MARKER) return new JupyterCellMarkerImpl(node);
      if (type == CELL_MAGIC) return new JupyterCellMagicImpl(node);
      if (type == SOURCE) return new JupyterSourceImpl(node);
      // A composite type added above without a case here fails at once, instead of building a
      // wrong element.
      throw new AssertionError("Unknown element type: " + type);
    }
  }
}
