// Stand-in for the host IDE's platform: the pass that collects gutter markers; its method separator marker.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.psi.PsiElement;

import java.awt.Color;

public final class LineMarkersPass {
  private LineMarkersPass() { }

  /** A marker without icon that draws a separator line above the element's line. */
  public static LineMarkerInfo<PsiElement> createMethodSeparatorLineMarker(PsiElement element, EditorColorsManager colorsManager) {
    LineMarkerInfo<PsiElement> info = new LineMarkerInfo<>(element, element.getTextRange(), null, e -> "method separator", null,
                                                           GutterIconRenderer.Alignment.RIGHT);
    // Ignores colorsManager and always uses gray, unlike the IDE, which takes the scheme's method
    // separator color.
    info.separatorColor = Color.GRAY;
    return info;
  }
}
