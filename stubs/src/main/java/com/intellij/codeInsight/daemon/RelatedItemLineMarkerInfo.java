// Stand-in for the host IDE's platform: a gutter marker that also lists related items to go to.
package com.intellij.codeInsight.daemon;

import com.intellij.navigation.GotoRelatedItem;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

public class RelatedItemLineMarkerInfo<T extends PsiElement> extends LineMarkerInfo<T> {
  private final List<GotoRelatedItem> myTargets;

  public RelatedItemLineMarkerInfo(T element, TextRange range, Icon icon, int updatePass, Function<? super T, String> tooltipProvider,
                                   GutterIconNavigationHandler<T> navHandler, GutterIconRenderer.Alignment alignment,
                                   Collection<? extends GotoRelatedItem> targets) {
    super(element, range, icon, tooltipProvider, navHandler, alignment);
    myTargets = new ArrayList<>(targets);
  }

  public Collection<? extends GotoRelatedItem> createGotoRelatedItems() { return myTargets; }
}
