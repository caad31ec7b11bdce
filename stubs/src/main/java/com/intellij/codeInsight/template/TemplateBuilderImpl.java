// Stand-in for the host IDE's platform: builds a live template over a piece of the file (the container element), with chosen
// elements replaced by variables. An inline template covers the container's text in place: started, its text (each variable's
// value in place; a variable that depends on another takes that one's value) replaces the container's range.
package com.intellij.codeInsight.template;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateBuilderImpl {
  private final PsiElement myContainer;
  private final List<Replacement> myReplacements = new ArrayList<>();

  private static final class Replacement {
    final TextRange range;
    final String name;
    final Expression expression;
    final String dependantVariableName;

    Replacement(TextRange range, String name, Expression expression, String dependantVariableName) {
      this.range = range;
      this.name = name;
      this.expression = expression;
      this.dependantVariableName = dependantVariableName;
    }
  }

  public TemplateBuilderImpl(PsiElement element) {
    myContainer = element;
  }

  public void replaceElement(PsiElement element, String varName, Expression expression, boolean alwaysStopAt) {
    myReplacements.add(new Replacement(element.getTextRange(), varName, expression, null));
  }

  public void replaceElement(PsiElement element, String varName, String dependantVariableName, boolean alwaysStopAt) {
    myReplacements.add(new Replacement(element.getTextRange(), varName, null, dependantVariableName));
  }

  public Template buildInlineTemplate() {
    TextRange containerRange = myContainer.getTextRange();
    String text = myContainer.getText();
    Map<String, Expression> expressions = new HashMap<>();
    for (Replacement replacement : myReplacements) {
      if (replacement.expression != null) expressions.put(replacement.name, replacement.expression);
    }
    List<Replacement> sorted = new ArrayList<>(myReplacements);
    sorted.sort(Comparator.comparingInt(replacement -> replacement.range.getStartOffset()));
    Template template = new Template() { };
    int last = 0;
    for (Replacement replacement : sorted) {
      int start = replacement.range.getStartOffset() - containerRange.getStartOffset();
      int end = replacement.range.getEndOffset() - containerRange.getStartOffset();
      if (start < last || end > text.length()) continue;
      if (start > last) template.addTextSegment(text.substring(last, start));
      // A dependant variable is evaluated once from the other variable's expression; in the
      // platform it keeps mirroring that variable while the user edits.
      Expression expression = replacement.expression != null ? replacement.expression : expressions.get(replacement.dependantVariableName);
      template.addVariable(replacement.name, expression, null, false);
      last = end;
    }
    if (last < text.length()) template.addTextSegment(text.substring(last));
    template.setInlineRange(containerRange);
    return template;
  }
}
