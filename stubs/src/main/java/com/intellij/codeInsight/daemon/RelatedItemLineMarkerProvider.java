// Stand-in for the host IDE's platform: a gutter marker provider whose markers lead to related items; it collects markers per element.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RelatedItemLineMarkerProvider implements LineMarkerProvider {
  /** The first marker the element gets. */
  @Override
  public LineMarkerInfo<?> getLineMarkerInfo(PsiElement element) {
    // Unlike the platform, where this returns null and the markers come from the slow marker pass,
    // this stub returns the first marker it collects.
    List<RelatedItemLineMarkerInfo> result = new ArrayList<>();
    collectNavigationMarkers(element, result);
    return result.isEmpty() ? null : result.get(0);
  }

  protected void collectNavigationMarkers(PsiElement element, Collection<? super RelatedItemLineMarkerInfo> result) { }
}
