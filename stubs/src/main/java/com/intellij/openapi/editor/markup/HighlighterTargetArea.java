// Stand-in for the host IDE's platform: what part of the text is covered of a highlighter.
package com.intellij.openapi.editor.markup;

public enum HighlighterTargetArea { EXACT_RANGE, LINES_IN_RANGE }
