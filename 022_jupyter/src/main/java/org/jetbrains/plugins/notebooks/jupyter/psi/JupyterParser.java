package org.jetbrains.plugins.notebooks.jupyter.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import static org.jetbrains.plugins.notebooks.jupyter.psi.JupyterTypes.*;

/**
 * notebook ::= stem_cell cell*; stem_cell ::= source; cell ::= cell_marker cell_magic? source; the stem cell and every source
 * are there even when empty, so each cell has one.
 */
public class JupyterParser implements PsiParser {
  private static final TokenSet MARKERS = TokenSet.create(CODE_MARKER, MARKDOWN_MARKER, RAW_MARKER);

  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    PsiBuilder.Marker file = builder.mark();
    PsiBuilder.Marker notebook = builder.mark();
    // The stem cell is built even when the text starts with a marker; its source is then empty.
    PsiBuilder.Marker stemCell = builder.mark();
    parseSource(builder);
    stemCell.done(STEM_CELL);
    while (!builder.eof()) {
      // Each stray token gets its own error node and parsing goes on, so one bad token never stops
      // the rest of the cells from parsing.
      if (!MARKERS.contains(builder.getTokenType())) {
        PsiBuilder.Marker error = builder.mark();
        builder.advanceLexer();
        error.error("Cell marker expected");
        continue;
      }
      PsiBuilder.Marker cell = builder.mark();
      PsiBuilder.Marker marker = builder.mark();
      builder.advanceLexer();
      marker.done(CELL_MARKER);
      // A magic counts only right after the marker; anywhere else it is a stray token.
      if (builder.getTokenType() == MAGIC) {
        PsiBuilder.Marker magic = builder.mark();
        builder.advanceLexer();
        magic.done(CELL_MAGIC);
      }
      parseSource(builder);
      cell.done(CELL);
    }
    notebook.done(NOTEBOOK);
    file.done(root);
    return builder.getTreeBuilt();
  }

  private static void parseSource(PsiBuilder builder) {
    PsiBuilder.Marker source = builder.mark();
    IElementType type = builder.getTokenType();
    // Nothing is consumed when no source token follows, which leaves an empty source node.
    if (type == CODE_SOURCE || type == MARKDOWN_SOURCE || type == RAW_SOURCE) builder.advanceLexer();
    source.done(SOURCE);
  }
}
