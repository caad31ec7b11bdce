package com.intellij.lang.javascript.highlighting;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.openapi.editor.colors.TextAttributesKey;

import org.jetbrains.annotations.NotNull;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

/**
 * The highlighter of ActionScript (ECMAScript 4): JavaScript's, with ActionScript's own keys.
 */
public class ECMAL4Highlighter extends JSHighlighter {
  /** The prefix of ActionScript's keys. */
  public static final String ECMAL = "ECMAL4.";
  /**
   * Made with no fallback key, so its colour comes only from the colour scheme.
   */
  public static final TextAttributesKey ECMAL4_METADATA = createTextAttributesKey(ECMAL + "METADATA");

  public ECMAL4Highlighter(@NotNull DialectOptionHolder dialect) {
    // Lexer and token colours are JSHighlighter's, built from the given dialect.
    super(dialect);
  }
}
