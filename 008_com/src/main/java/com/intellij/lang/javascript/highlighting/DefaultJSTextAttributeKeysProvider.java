package com.intellij.lang.javascript.highlighting;

import com.intellij.openapi.editor.colors.TextAttributesKey;

import org.jetbrains.annotations.NotNull;

/** JavaScript's keys for the semantic highlighting (the dialects that register no provider of their own use them). */
public class DefaultJSTextAttributeKeysProvider implements JSTextAttributeKeysProvider {
  /**
   * The provider holds no state, so one shared instance serves every caller.
   */
  private static final DefaultJSTextAttributeKeysProvider INSTANCE = new DefaultJSTextAttributeKeysProvider();

  @NotNull
  public static DefaultJSTextAttributeKeysProvider getInstance() {
    return INSTANCE;
  }

  @NotNull
  @Override
  public TextAttributesKey getAttributesKeyForLocalVariable() {
    return JSHighlighter.JS_LOCAL_VARIABLE;
  }

  @NotNull
  @Override
  public TextAttributesKey getAttributesKeyForParameter() {
    return JSHighlighter.JS_PARAMETER;
  }

  @NotNull
  @Override
  public TextAttributesKey getAttributesKeyForGlobalVariable() {
    return JSHighlighter.JS_GLOBAL_VARIABLE;
  }

  @NotNull
  @Override
  public TextAttributesKey getTextAttributesKeyForInstanceField() {
    return JSHighlighter.JS_INSTANCE_MEMBER_VARIABLE;
  }

  @NotNull
  @Override
  public TextAttributesKey getTextAttributesKeyForInstanceMethod() {
    return JSHighlighter.JS_INSTANCE_MEMBER_FUNCTION;
  }

  @NotNull
  @Override
  public TextAttributesKey getTextAttributesKeyForClass() {
    return JSHighlighter.JS_CLASS;
  }
}
