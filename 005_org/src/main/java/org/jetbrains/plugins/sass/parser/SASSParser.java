package org.jetbrains.plugins.sass.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.psi.TokenType;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.plugins.sass.psi.SASSElementTypes;
import org.jetbrains.plugins.sass.psi.SASSTokenTypes;
import org.jetbrains.plugins.scss.parser.SCSSParser;

/**
 * The parser of the indented Sass syntax: the SCSS grammar with lines for statements and indentation for blocks. A statement ends at
 * its line's end; a block is the lines after an item's line indented deeper than it, down to the first line indented no deeper. A
 * line is a selector when it is followed by such a block and has no colon followed by white space (which makes it a property).
 */
public class SASSParser extends SCSSParser {
  /** The indentation of the line of each item being parsed, innermost on top. */
  private final Deque<Integer> myIndents = new ArrayDeque<>();

  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    // Each parse starts with no item open, so nothing is left from an earlier parse by this
    // object.
    myIndents.clear();
    return super.parse(root, builder);
  }

  @Override
  protected void parseLazyBlockContent() {
    while (!eof()) {
      // Each failing item still consumes a token through errorAndAdvance, so the loop always ends.
      if (!parseBlockItem(false)) errorAndAdvance("Unexpected token");
    }
  }

  @Override
  protected IElementType getStylesheetElementType() {
    return SASSElementTypes.SASS_STYLESHEET;
  }

  @Override
  protected IElementType declarationBlockType() {
    return SASSElementTypes.DECLARATION_BLOCK;
  }

  @Override
  protected IElementType functionBodyType() {
    return SASSElementTypes.FUNCTION_BODY;
  }

  @Override
  protected IElementType mixinDeclarationType() {
    return SASSElementTypes.MIXIN;
  }

  // lines and indentation

  /** The current token is the first of its line (or of the text). */
  private boolean newlineBefore() {
    for (int i = -1; ; i--) {
      IElementType type = myBuilder.rawLookup(i);
      // A null lookup means the start of the text. Blanks, indentation and comments before the
      // token do not make it any less the first of its line.
      if (type == null || type == SASSTokenTypes.EOL) return true;
      if (type != TokenType.WHITE_SPACE && type != SASSTokenTypes.INDENT && !SASSTokenTypes.COMMENTS.contains(type)) return false;
    }
  }

  /** The indentation of the current token's line. */
  private int currentIndent() {
    CharSequence text = myBuilder.getOriginalText();
    // At the end of input the offset is held to the text length.
    int offset = Math.min(myBuilder.getCurrentOffset(), text.length());
    int start = offset;
    while (start > 0 && text.charAt(start - 1) != '\n' && text.charAt(start - 1) != '\r') start--;
    int end = start;
    while (end < offset && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
    return end - start;
  }

  private int itemIndent() {
    // At the top level -1 is used, so a line at any indentation, 0 included, is deeper.
    return myIndents.isEmpty() ? -1 : myIndents.peek();
  }

  @Override
  protected boolean whitespaceBefore() {
    IElementType previous = myBuilder.rawLookup(-1);
    return super.whitespaceBefore() || previous == SASSTokenTypes.INDENT || previous == SASSTokenTypes.EOL;
  }

  @Override
  protected boolean atBlockStart() {
    // A block starts at the first token of a line indented deeper than the current item's line.
    // For an item at 2, a line at 4 opens its block.
    return !eof() && newlineBefore() && currentIndent() > itemIndent();
  }

  @Override
  protected boolean atStatementEnd() {
    return eof() || newlineBefore();
  }

  @Override
  protected boolean isSelectorEnd() {
    return super.isSelectorEnd() || newlineBefore();
  }

  /** An @else belongs to the @if at its own indentation. */
  @Override
  protected boolean atElse() {
    // The @if's item is still on the stack here, so an @else indented deeper or shallower does not
    // join that @if.
    return super.atElse() && currentIndent() == itemIndent();
  }

  @Override
  protected String blockExpectedMessage() {
    return "Indented block expected";
  }

  @Override
  protected String statementEndExpectedMessage() {
    return "Line end expected";
  }

  @Override
  protected boolean isNestedPropertyBlockAhead() {
    while (!atStatementEnd()) advance();
    return atBlockStart();
  }

  // blocks and items

  @Override
  protected void parseBlock(IElementType blockType) {
    if (!atBlockStart()) {
      error(blockExpectedMessage());
      return;
    }
    // The block's depth is set by its first line. Later lines at least that deep belong to it, and
    // the first shallower line ends it; lines at 4, 6 and 4 are all inside, and a line at 2 closes
    // it.
    int indent = currentIndent();
    PsiBuilder.Marker block = mark();
    while (!eof() && newlineBefore() && currentIndent() >= indent) {
      // skipLine always consumes at least one token, so the loop moves on after a bad item.
      if (!parseBlockItem(false)) skipLine("Unexpected token");
    }
    block.done(blockType);
  }

  /** An item starts a line: its statement ends with the line (what is left of the line is an error), its block follows it. */
  @Override
  protected boolean parseBlockItem(boolean topLevel) {
    // Pushed before parsing, so the item's own block and @else compare against this line. The
    // finally pop keeps the stack balanced even when parsing throws.
    myIndents.push(currentIndent());
    try {
      boolean parsed = super.parseBlockItem(topLevel);
      if (parsed) skipToStatementEnd();
      return parsed;
    }
    finally {
      myIndents.pop();
    }
  }

  private void skipLine(String message) {
    PsiBuilder.Marker error = mark();
    // do-while, because the first token is already at a line start and a plain while would consume
    // nothing.
    do {
      advance();
    }
    while (!atStatementEnd());
    error.error(message);
  }

  /** The indented syntax takes an import address without quotes (@import base/colors): the tokens written together. */
  @Override
  protected boolean parseUnquotedImportAddress() {
    if (!at(CssElementTypes.CSS_IDENT)) return false;
    do {
      advance();
    }
    while (!atStatementEnd() && !at(CssElementTypes.CSS_COMMA) && !whitespaceBefore());
    return true;
  }

  /** A selector line: no colon followed by white space (a property) on the line, and an indented block after it. */
  @Override
  protected boolean isRulesetAhead() {
    // The lookahead is rolled back, so the tokens are left as they were for the real parse.
    PsiBuilder.Marker start = mark();
    boolean property = false;
    boolean first = true;
    // The first token always has a line break before it, so it is let through by the flag.
    while (!eof() && (first || !newlineBefore())) {
      first = false;
      boolean colon = at(CssElementTypes.CSS_COLON);
      advance();
      // A colon followed by white space or the line end makes a property ("color: red",
      // "margin:"), while "a:hover" does not.
      if (colon && (atStatementEnd() || whitespaceBefore())) {
        property = true;
        break;
      }
    }
    boolean ruleset = !property && atBlockStart();
    start.rollbackTo();
    return ruleset;
  }
}
