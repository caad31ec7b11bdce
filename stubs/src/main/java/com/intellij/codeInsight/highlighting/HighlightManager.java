// Stand-in for the host IDE's platform: marks occurrences in an editor (highlighters of its markup model) and takes them off.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.HighlighterLayer;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.Collection;

public class HighlightManager {
  public static HighlightManager getInstance(Project project) {
    return new HighlightManager();
  }

  /** Marks each element's text range; the highlighters made go into outHighlighters when it is given. */
  public void addOccurrenceHighlights(Editor editor, PsiElement[] elements, TextAttributes attributes, boolean hideByTextChange,
                                      Collection<RangeHighlighter> outHighlighters) {
    for (PsiElement element : elements) {
      TextRange range = element.getTextRange();
      // hideByTextChange is ignored, so marks stay until they are removed, unlike the IDE, which
      // drops them on the next edit.
      RangeHighlighter highlighter = editor.getMarkupModel().addRangeHighlighter(range.getStartOffset(), range.getEndOffset(),
                                                                                 HighlighterLayer.SELECTION - 1, attributes,
                                                                                 HighlighterTargetArea.EXACT_RANGE);
      if (outHighlighters != null) outHighlighters.add(highlighter);
    }
  }

  public boolean removeSegmentHighlighter(Editor editor, RangeHighlighter highlighter) {
    editor.getMarkupModel().removeHighlighter(highlighter);
    return true;
  }
}
