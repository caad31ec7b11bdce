package com.intellij.lang.javascript.validation;

import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.javascript.highlighting.JSHighlighter;
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;

import org.jetbrains.annotations.NotNull;

/**
 * Marks as keywords the words that the lexer alone does not show as keywords (a dialect's visitor says which, in the
 * elements it visits). It walks the whole tree below the element it is given to, a file for instance.
 */
public class JSKeywordHighlighterVisitor extends JSRecursiveWalkingElementVisitor {
  protected final AnnotationHolder myHolder;
  protected final SyntaxHighlighter myHighlighter;

  public JSKeywordHighlighterVisitor(@NotNull AnnotationHolder holder, @NotNull SyntaxHighlighter highlighter) {
    myHolder = holder;
    myHighlighter = highlighter;
  }

  /** Marks the node with the highlighter's keyword colour (a JavaScript dialect's own keyword key). */
  public static void highlightKeyword(@NotNull ASTNode node, @NotNull AnnotationHolder holder, @NotNull SyntaxHighlighter highlighter) {
    // A JavaScript highlighter maps the generic keyword key to its dialect's own; any other gets
    // the editor's default keyword colour. The mark carries no message, only the colour.
    holder.createInfoAnnotation(node, null).setTextAttributes(
      highlighter instanceof JSHighlighter ? ((JSHighlighter)highlighter).getMappedKey(JSHighlighter.JS_KEYWORD)
                                           : DefaultLanguageHighlighterColors.KEYWORD);
  }
}
