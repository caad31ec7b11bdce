// Stand-in for the host IDE's platform: base of the highlight visitors that give names "rainbow" colours: one of a few colours
// per name, the same for every occurrence of a name within the scope it is declared in.
package com.intellij.codeInsight.daemon;

import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.HighlightVisitor;
import com.intellij.codeInsight.daemon.impl.analysis.HighlightInfoHolder;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public abstract class RainbowVisitor implements HighlightVisitor {
  /** How many rainbow colours there are. */
  public static final int COLORS = 5;
  private HighlightInfoHolder myHolder;

  @Override
  public boolean analyze(PsiFile file, boolean updateWholeFile, HighlightInfoHolder holder, Runnable action) {
    myHolder = holder;
    try {
      action.run();
    }
    finally {
      myHolder = null;
    }
    return true;
  }

  @Override
  public abstract HighlightVisitor clone();

  protected void addInfo(HighlightInfo info) {
    myHolder.add(info);
  }

  /** The element's highlighting in the colour of the name within the context (the colour's number, 0 to COLORS - 1). */
  protected HighlightInfo getInfo(PsiElement context, PsiElement rainbowElement, String name, TextAttributesKey colorKey) {
    int color = Math.floorMod((context.getTextRange().getStartOffset() + ":" + name).hashCode(), COLORS);
    return new HighlightInfo(rainbowElement.getTextRange(), colorKey, "rainbow " + color);
  }
}
