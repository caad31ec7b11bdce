// Stand-in for the host IDE's platform: the common kinds of highlighted text that languages fall back to.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.TextAttributesKey;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

public interface DefaultLanguageHighlighterColors {
  TextAttributesKey TEMPLATE_LANGUAGE_COLOR = createTextAttributesKey("DEFAULT_TEMPLATE_LANGUAGE_COLOR", HighlighterColors.TEXT);
  TextAttributesKey IDENTIFIER = createTextAttributesKey("DEFAULT_IDENTIFIER", HighlighterColors.TEXT);
  TextAttributesKey NUMBER = createTextAttributesKey("DEFAULT_NUMBER");
  TextAttributesKey KEYWORD = createTextAttributesKey("DEFAULT_KEYWORD");
  TextAttributesKey STRING = createTextAttributesKey("DEFAULT_STRING");
  TextAttributesKey BLOCK_COMMENT = createTextAttributesKey("DEFAULT_BLOCK_COMMENT");
  TextAttributesKey LINE_COMMENT = createTextAttributesKey("DEFAULT_LINE_COMMENT");
  TextAttributesKey OPERATION_SIGN = createTextAttributesKey("DEFAULT_OPERATION_SIGN");
  TextAttributesKey BRACES = createTextAttributesKey("DEFAULT_BRACES");
  TextAttributesKey DOT = createTextAttributesKey("DEFAULT_DOT");
  TextAttributesKey SEMICOLON = createTextAttributesKey("DEFAULT_SEMICOLON");
  TextAttributesKey COMMA = createTextAttributesKey("DEFAULT_COMMA");
  TextAttributesKey PARENTHESES = createTextAttributesKey("DEFAULT_PARENTHS");
  TextAttributesKey BRACKETS = createTextAttributesKey("DEFAULT_BRACKETS");
  TextAttributesKey CONSTANT = createTextAttributesKey("DEFAULT_CONSTANT", IDENTIFIER);
  TextAttributesKey GLOBAL_VARIABLE = createTextAttributesKey("DEFAULT_GLOBAL_VARIABLE", IDENTIFIER);
  TextAttributesKey FUNCTION_DECLARATION = createTextAttributesKey("DEFAULT_FUNCTION_DECLARATION", IDENTIFIER);
  TextAttributesKey FUNCTION_CALL = createTextAttributesKey("DEFAULT_FUNCTION_CALL", IDENTIFIER);
  TextAttributesKey CLASS_NAME = createTextAttributesKey("DEFAULT_CLASS_NAME", IDENTIFIER);
  TextAttributesKey INSTANCE_METHOD = createTextAttributesKey("DEFAULT_INSTANCE_METHOD", FUNCTION_DECLARATION);
  TextAttributesKey INSTANCE_FIELD = createTextAttributesKey("DEFAULT_INSTANCE_FIELD", IDENTIFIER);
  TextAttributesKey MARKUP_TAG = createTextAttributesKey("DEFAULT_TAG");
  TextAttributesKey MARKUP_ATTRIBUTE = createTextAttributesKey("DEFAULT_ATTRIBUTE");
}
