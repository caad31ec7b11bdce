// Stand-in for the host IDE's platform: a gutter marker: its element, range, icon, tooltip, and the renderer the gutter shows it with
// (its click action and popup menu).
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;

import javax.swing.Icon;
import java.awt.Color;

public class LineMarkerInfo<T extends PsiElement> {
  private final T myElement;
  private final TextRange myRange;
  private final Icon myIcon;
  private final Function<? super T, String> myTooltipProvider;
  private final GutterIconNavigationHandler<T> myNavigationHandler;
  public final GutterIconRenderer.Alignment myIconAlignment;
  public Color separatorColor;

  public LineMarkerInfo(T element, TextRange range, Icon icon, Function<? super T, String> tooltipProvider,
                        GutterIconNavigationHandler<T> navHandler, GutterIconRenderer.Alignment alignment) {
    myElement = element;
    myRange = range;
    myIcon = icon;
    myTooltipProvider = tooltipProvider;
    myNavigationHandler = navHandler;
    myIconAlignment = alignment;
  }

  public T getElement() { return myElement; }
  public TextRange getRange() { return myRange; }
  public int getStartOffset() { return myRange.getStartOffset(); }
  public int getEndOffset() { return myRange.getEndOffset(); }
  public Icon getIcon() { return myIcon; }
  public GutterIconNavigationHandler<T> getNavigationHandler() { return myNavigationHandler; }

  public String getLineMarkerTooltip() { return myTooltipProvider == null ? null : myTooltipProvider.fun(myElement); }

  /** The renderer the gutter shows the marker with. */
  public GutterIconRenderer createGutterRenderer() { return myIcon == null ? null : new LineMarkerGutterIconRenderer<>(this); }

  public static class LineMarkerGutterIconRenderer<T extends PsiElement> extends GutterIconRenderer {
    private final LineMarkerInfo<T> myInfo;

    public LineMarkerGutterIconRenderer(LineMarkerInfo<T> info) { myInfo = info; }

    public LineMarkerInfo<T> getLineMarkerInfo() { return myInfo; }
    @Override public Icon getIcon() { return myInfo.getIcon(); }
    @Override public String getTooltipText() { return myInfo.getLineMarkerTooltip(); }
    @Override public AnAction getClickAction() { return null; }
    @Override public boolean isNavigateAction() { return myInfo.getNavigationHandler() != null; }
    @Override public ActionGroup getPopupMenuActions() { return null; }
    @Override public Alignment getAlignment() { return myInfo.myIconAlignment; }
  }
}
