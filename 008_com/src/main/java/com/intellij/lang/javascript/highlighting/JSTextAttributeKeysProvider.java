package com.intellij.lang.javascript.highlighting;

import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The keys the semantic highlighting colours names with, per dialect (extension JavaScript.textAttributeKeysProvider, per language;
 * DefaultJSTextAttributeKeysProvider serves the others).
 */
public interface JSTextAttributeKeysProvider {
  /**
   * Providers are looked up per language under this key.
   */
  LanguageExtension<JSTextAttributeKeysProvider> INSTANCE = new LanguageExtension<>("JavaScript.textAttributeKeysProvider");

  /** The dialect's own choice for what a name resolves to, or null to leave it to the general rules. */
  @Nullable
  default JSSemanticHighlightingUtil.TextAttributeKeyInfo getTextAttributeKeyInfoForResolveResult(@NotNull PsiElement resolve,
                                                                                                   @NotNull JSHighlighter highlighter) {
    // The default returns null, so a provider overrides this only where it picks a key itself.
    return null;
  }

  /**
   * Each key getter below has to return a key, never null.
   */
  @NotNull
  TextAttributesKey getAttributesKeyForLocalVariable();

  @NotNull
  TextAttributesKey getAttributesKeyForParameter();

  @NotNull
  TextAttributesKey getAttributesKeyForGlobalVariable();

  @NotNull
  TextAttributesKey getTextAttributesKeyForInstanceField();

  @NotNull
  TextAttributesKey getTextAttributesKeyForInstanceMethod();

  @NotNull
  TextAttributesKey getTextAttributesKeyForClass();
}
