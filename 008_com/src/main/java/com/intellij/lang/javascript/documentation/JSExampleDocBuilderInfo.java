package com.intellij.lang.javascript.documentation;

/**
 * The part of a symbol's documentation built from its examples; its log is the one highlighting the examples' code
 * ({@link JSHtmlHighlightingUtil}) reports to.
 */
public class JSExampleDocBuilderInfo {
}
