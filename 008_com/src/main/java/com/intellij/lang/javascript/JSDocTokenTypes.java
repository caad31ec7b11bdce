package com.intellij.lang.javascript;

import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocTagImpl;
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocTagNamepathImpl;
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocTagValueImpl;
import com.intellij.psi.tree.IElementType;

/**
 * The tokens and elements of a doc comment's tree (the doc comment itself is JSTokenTypes.DOC_COMMENT).
 */
public interface JSDocTokenTypes {
  /**
   * Leaf tokens of the comment text. Only the DOC_TAG types below build composite nodes.
   */
  IElementType DOC_COMMENT_START = new JSTokenType("DOC_COMMENT_START");
  IElementType DOC_COMMENT_END = new JSTokenType("DOC_COMMENT_END");
  IElementType DOC_COMMENT_LEADING_ASTERISK = new JSTokenType("DOC_COMMENT_LEADING_ASTERISK");
  IElementType DOC_TAG_NAME = new JSTokenType("DOC_TAG_NAME");
  IElementType DOC_LBRACE = new JSTokenType("DOC_LBRACE");
  IElementType DOC_RBRACE = new JSTokenType("DOC_RBRACE");
  IElementType DOC_COMMENT_DATA = new JSTokenType("DOC_COMMENT_DATA");
  /** The angle brackets of a generic type in a doc comment's type (Array<string>). */
  IElementType DOC_LT = new JSDocElementType("DOC_LT");
  IElementType DOC_GT = new JSDocElementType("DOC_GT");

  /**
   * Each tag node is made by the given Impl constructor through JSElementType's factory.
   */
  IElementType DOC_TAG = new JSElementType("DOC_TAG", JSDocTagImpl::new);
  IElementType DOC_TAG_VALUE = new JSElementType("DOC_TAG_VALUE", JSDocTagValueImpl::new);
  IElementType DOC_TAG_NAMEPATH = new JSElementType("DOC_TAG_NAMEPATH", JSDocTagNamepathImpl::new);
}
