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
  TextAttributesKey DOC_COMMENT = createTextAttributesKey("DEFAULT_DOC_COMMENT");
  TextAttributesKey OPERATION_SIGN = createTextAttributesKey("DEFAULT_OPERATION_SIGN");
  TextAttributesKey BRACES = createTextAttributesKey("DEFAULT_BRACES");
  TextAttributesKey DOT = createTextAttributesKey("DEFAULT_DOT");
  TextAttributesKey SEMICOLON = createTextAttributesKey("DEFAULT_SEMICOLON");
  TextAttributesKey COMMA = createTextAttributesKey("DEFAULT_COMMA");
  TextAttributesKey PARENTHESES = createTextAttributesKey("DEFAULT_PARENTHS");
  TextAttributesKey BRACKETS = createTextAttributesKey("DEFAULT_BRACKETS");
  TextAttributesKey LABEL = createTextAttributesKey("DEFAULT_LABEL", IDENTIFIER);
  TextAttributesKey CONSTANT = createTextAttributesKey("DEFAULT_CONSTANT", IDENTIFIER);
  TextAttributesKey LOCAL_VARIABLE = createTextAttributesKey("DEFAULT_LOCAL_VARIABLE", IDENTIFIER);
  TextAttributesKey REASSIGNED_LOCAL_VARIABLE = createTextAttributesKey("DEFAULT_REASSIGNED_LOCAL_VARIABLE", LOCAL_VARIABLE);
  TextAttributesKey GLOBAL_VARIABLE = createTextAttributesKey("DEFAULT_GLOBAL_VARIABLE", IDENTIFIER);
  TextAttributesKey FUNCTION_DECLARATION = createTextAttributesKey("DEFAULT_FUNCTION_DECLARATION", IDENTIFIER);
  TextAttributesKey FUNCTION_CALL = createTextAttributesKey("DEFAULT_FUNCTION_CALL", IDENTIFIER);
  TextAttributesKey PARAMETER = createTextAttributesKey("DEFAULT_PARAMETER", IDENTIFIER);
  TextAttributesKey REASSIGNED_PARAMETER = createTextAttributesKey("DEFAULT_REASSIGNED_PARAMETER", PARAMETER);
  TextAttributesKey CLASS_NAME = createTextAttributesKey("DEFAULT_CLASS_NAME", IDENTIFIER);
  TextAttributesKey INTERFACE_NAME = createTextAttributesKey("DEFAULT_INTERFACE_NAME", CLASS_NAME);
  TextAttributesKey CLASS_REFERENCE = createTextAttributesKey("DEFAULT_CLASS_REFERENCE", CLASS_NAME);
  TextAttributesKey INSTANCE_METHOD = createTextAttributesKey("DEFAULT_INSTANCE_METHOD", FUNCTION_DECLARATION);
  TextAttributesKey INSTANCE_FIELD = createTextAttributesKey("DEFAULT_INSTANCE_FIELD", IDENTIFIER);
  TextAttributesKey STATIC_METHOD = createTextAttributesKey("DEFAULT_STATIC_METHOD", FUNCTION_DECLARATION);
  TextAttributesKey STATIC_FIELD = createTextAttributesKey("DEFAULT_STATIC_FIELD", IDENTIFIER);
  TextAttributesKey DOC_COMMENT_MARKUP = createTextAttributesKey("DEFAULT_DOC_MARKUP");
  TextAttributesKey DOC_COMMENT_TAG = createTextAttributesKey("DEFAULT_DOC_COMMENT_TAG");
  TextAttributesKey DOC_COMMENT_TAG_VALUE = createTextAttributesKey("DEFAULT_DOC_COMMENT_TAG_VALUE");
  TextAttributesKey VALID_STRING_ESCAPE = createTextAttributesKey("DEFAULT_VALID_STRING_ESCAPE");
  TextAttributesKey INVALID_STRING_ESCAPE = createTextAttributesKey("DEFAULT_INVALID_STRING_ESCAPE");
  TextAttributesKey PREDEFINED_SYMBOL = createTextAttributesKey("DEFAULT_PREDEFINED_SYMBOL", IDENTIFIER);
  TextAttributesKey HIGHLIGHTED_REFERENCE = createTextAttributesKey("DEFAULT_HIGHLIGHTED_REFERENCE", STRING);
  TextAttributesKey METADATA = createTextAttributesKey("DEFAULT_METADATA");
  TextAttributesKey MARKUP_TAG = createTextAttributesKey("DEFAULT_TAG");
  TextAttributesKey MARKUP_ATTRIBUTE = createTextAttributesKey("DEFAULT_ATTRIBUTE");
  TextAttributesKey MARKUP_ENTITY = createTextAttributesKey("DEFAULT_ENTITY");
}
