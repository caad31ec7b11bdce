package com.intellij.lang.javascript.highlighting;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;

import org.jetbrains.annotations.NotNull;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

/**
 * The highlighter of TypeScript: JavaScript's, with the keys of TypeScript's own names.
 */
public class TypeScriptHighlighter extends JSHighlighter {
  /**
   * When a colour scheme sets nothing for these keys, type parameters look like class names and
   * module names look like JavaScript's module names.
   */
  public static final TextAttributesKey TS_TYPE_PARAMETER = createTextAttributesKey("TS.TYPE_PARAMETER", DefaultLanguageHighlighterColors.CLASS_NAME);
  public static final TextAttributesKey TS_MODULE_NAME = createTextAttributesKey("TS.MODULE_NAME", JS_MODULE_NAME);

  public TypeScriptHighlighter(@NotNull DialectOptionHolder dialect) {
    // The dialect's options go as they are to the JavaScript highlighter.
    super(dialect);
  }
}
