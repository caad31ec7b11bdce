package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.JSDocTokenTypes;
import com.intellij.psi.tree.IElementType;

import java.util.Set;

/**
 * The parser of a doc comment: each tag with what follows it up to the next tag; the word after a tag's type is the tag's
 * name-path where the tag names something (@typedef, @callback, @memberof, ...), else its value.
 */
public class JSDocParser {
  private static final Set<String> NAMEPATH_TAGS = Set.of("@typedef", "@callback", "@name", "@namespace", "@memberof", "@memberOf",
                                                          "@lends", "@alias", "@augments", "@extends", "@borrows", "@mixes",
                                                          "@module", "@event", "@fires", "@requires");

  public ASTNode parse(IElementType root, PsiBuilder builder) {
    PsiBuilder.Marker comment = builder.mark();
    while (!builder.eof()) {
      // Text before the first tag is stepped over and stays a direct child of the comment.
      if (builder.getTokenType() == JSDocTokenTypes.DOC_TAG_NAME) parseTag(builder);
      else builder.advanceLexer();
    }
    comment.done(root);
    return builder.getTreeBuilt();
  }

  private static void parseTag(PsiBuilder builder) {
    PsiBuilder.Marker tag = builder.mark();
    String name = builder.getTokenText();
    builder.advanceLexer();
    if (builder.getTokenType() == JSDocTokenTypes.DOC_LBRACE) {
      // Stops at the comment's end too, so an unclosed brace cannot swallow the rest of the file's
      // tokens.
      while (!builder.eof() && builder.getTokenType() != JSDocTokenTypes.DOC_RBRACE && builder.getTokenType() != JSDocTokenTypes.DOC_COMMENT_END) {
        builder.advanceLexer();
      }
      // A missing "}" records an error, but the tag is still finished below.
      if (builder.getTokenType() == JSDocTokenTypes.DOC_RBRACE) builder.advanceLexer();
      else builder.error("} expected");
    }
    // Only the first data token after the type is marked: "@typedef {Object} Point" makes "Point"
    // a name-path, "@param {string} s" makes "s" a value.
    if (builder.getTokenType() == JSDocTokenTypes.DOC_COMMENT_DATA) {
      PsiBuilder.Marker value = builder.mark();
      builder.advanceLexer();
      value.done(NAMEPATH_TAGS.contains(name) ? JSDocTokenTypes.DOC_TAG_NAMEPATH : JSDocTokenTypes.DOC_TAG_VALUE);
    }
    // Everything else up to the next tag or the comment's end belongs to this tag, description
    // lines included.
    while (!builder.eof() && builder.getTokenType() != JSDocTokenTypes.DOC_TAG_NAME && builder.getTokenType() != JSDocTokenTypes.DOC_COMMENT_END) {
      // the asterisk that begins the next tag's line (or the comment's last line) is the comment's
      if (builder.getTokenType() == JSDocTokenTypes.DOC_COMMENT_LEADING_ASTERISK &&
          (builder.lookAhead(1) == JSDocTokenTypes.DOC_TAG_NAME || builder.lookAhead(1) == JSDocTokenTypes.DOC_COMMENT_END)) {
        break;
      }
      builder.advanceLexer();
    }
    // Closed before the asterisk that the inner loop left, so that asterisk is not part of this
    // tag.
    tag.done(JSDocTokenTypes.DOC_TAG);
  }
}
