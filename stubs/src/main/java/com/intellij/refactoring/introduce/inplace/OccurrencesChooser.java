// Stand-in for the host IDE's platform: the popup of an introduce refactoring that asks whether to replace only the chosen
// occurrence or all of them. Here it is a question (0: this occurrence only, 1: all N occurrences); the answer is handed to the
// callback, no answer (cancel) calls nothing. With a single occurrence (a single choice) nothing is asked.
package com.intellij.refactoring.introduce.inplace;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pass;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class OccurrencesChooser<T> {
  public enum ReplaceChoice {
    /**
     * Only two choices here; the IDE also has NO_WRITE.
     */
    NO("Replace this occurrence only"), ALL("Replace all occurrences");

    private final String myDescription;

    ReplaceChoice(String description) {
      myDescription = description;
    }

    public String formatDescription(int occurrencesCount) {
      return this == ALL ? "Replace all " + occurrencesCount + " occurrences" : myDescription;
    }
  }

  protected final Editor myEditor;

  protected OccurrencesChooser(Editor editor) {
    myEditor = editor;
  }

  public static <T extends PsiElement> OccurrencesChooser<T> simpleChooser(Editor editor) {
    return new OccurrencesChooser<T>(editor) {
      @Override
      protected TextRange getOccurrenceRange(T occurrence) {
        return occurrence.getTextRange();
      }
    };
  }

  protected abstract TextRange getOccurrenceRange(T occurrence);

  /** The choices are the map's keys (each with the occurrences it replaces); one choice only is taken without asking. */
  public void showChooser(Pass<ReplaceChoice> callback, Map<ReplaceChoice, List<T>> occurrencesMap) {
    List<ReplaceChoice> choices = new ArrayList<>(occurrencesMap.keySet());
    if (choices.size() == 1) {
      callback.pass(choices.get(0));
      return;
    }
    String[] values = new String[choices.size()];
    StringBuilder question = new StringBuilder("Multiple occurrences found");
    for (int i = 0; i < values.length; i++) {
      values[i] = choices.get(i).formatDescription(occurrencesMap.get(choices.get(i)).size());
      question.append("\n  ").append(i).append(": ").append(values[i]);
    }
    int index = Messages.showChooseDialog(question.toString(), "Multiple occurrences found", values, values[0], null);
    if (index >= 0) callback.pass(choices.get(index));
  }

  public void showChooser(T selectedOccurrence, List<? extends T> allOccurrences, Pass<ReplaceChoice> callback) {
    if (allOccurrences.size() <= 1) {
      callback.pass(ReplaceChoice.ALL);
      return;
    }
    Map<ReplaceChoice, List<T>> occurrencesMap = new LinkedHashMap<>();
    occurrencesMap.put(ReplaceChoice.NO, Collections.singletonList(selectedOccurrence));
    occurrencesMap.put(ReplaceChoice.ALL, new ArrayList<>(allOccurrences));
    showChooser(callback, occurrencesMap);
  }
}
