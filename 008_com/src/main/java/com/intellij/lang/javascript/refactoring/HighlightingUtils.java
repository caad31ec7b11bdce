package com.intellij.lang.javascript.refactoring;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.markup.HighlighterLayer;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Marks the occurrences a refactoring works on in the editor (reads, or the written declaration).
 */
public final class HighlightingUtils {
  private HighlightingUtils() { }

  /** The ranges of the occurrences to mark. */
  public interface OccurrenceInfoSource {
    @NotNull
    List<TextRange> getRanges();
  }

  /** The occurrences are the elements themselves. */
  public static class PsiElementsOccurrenceInfoSource implements OccurrenceInfoSource {
    private final PsiElement[] myElements;

    public PsiElementsOccurrenceInfoSource(@NotNull PsiElement[] elements) {
      myElements = elements;
    }

    @NotNull
    @Override
    public List<TextRange> getRanges() {
      List<TextRange> ranges = new ArrayList<>();
      for (PsiElement element : myElements) {
        if (element != null) ranges.add(element.getTextRange());
      }
      return ranges;
    }
  }

  /** Adds a highlighter for each occurrence to the editor; write occurrences get the written look. */
  public static void doHighlightOccurences(Project project, @NotNull Editor editor, @NotNull OccurrenceInfoSource source, boolean write) {
    TextAttributes attributes = editor.getColorsScheme().getAttributes(
      write ? EditorColors.WRITE_SEARCH_RESULT_ATTRIBUTES : EditorColors.SEARCH_RESULT_ATTRIBUTES);
    for (TextRange range : source.getRanges()) {
      editor.getMarkupModel().addRangeHighlighter(range.getStartOffset(), range.getEndOffset(), HighlighterLayer.SELECTION - (write ? 0 : 1),
                                                  attributes, HighlighterTargetArea.EXACT_RANGE);
    }
  }

  /** Tells the user (the log here: no status bar) that Escape removes the marks. */
  public static void informThatHighlightingCanbeRemoved(Project project) {
    com.intellij.openapi.diagnostic.Logger.getInstance(HighlightingUtils.class).info("Press Escape to remove the highlighting");
  }
}
