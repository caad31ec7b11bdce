// Stand-in for the host IDE's platform: the effect of a highlighter.
package com.intellij.openapi.editor.markup;

public enum EffectType { ROUNDED_BOX, BOXED, LINE_UNDERSCORE, WAVE_UNDERSCORE, BOLD_LINE_UNDERSCORE, STRIKEOUT, BOLD_DOTTED_LINE, SEARCH_MATCH }
