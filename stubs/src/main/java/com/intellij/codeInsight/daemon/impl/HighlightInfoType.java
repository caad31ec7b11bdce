// Stand-in for the host IDE's platform: a kind of mark in the editor: its severity and the text attributes it is drawn with.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.TextAttributesKey;

public interface HighlightInfoType {
  HighlightSeverity getSeverity();

  TextAttributesKey getAttributesKey();

  class HighlightInfoTypeImpl implements HighlightInfoType {
    private final HighlightSeverity mySeverity;
    private final TextAttributesKey myAttributesKey;

    public HighlightInfoTypeImpl(HighlightSeverity severity, TextAttributesKey attributesKey) {
      mySeverity = severity;
      myAttributesKey = attributesKey;
    }

    @Override
    public HighlightSeverity getSeverity() { return mySeverity; }

    @Override
    public TextAttributesKey getAttributesKey() { return myAttributesKey; }
  }
}
