// Stand-in for the host IDE's platform: a live template, text segments and variables in order. Started (TemplateManager), it is
// inserted as its text with each variable's default value (else its value) in place; the caret goes to the end variable.
package com.intellij.codeInsight.template;

import java.util.ArrayList;
import java.util.List;

public abstract class Template {
  /** A piece of the template: a text, or a variable (name, its value, its default value), or the end mark. */
  protected static final class Segment {
    final String text;
    final String name;
    final Expression expression;
    final Expression defaultValue;
    final boolean end;

    Segment(String text, String name, Expression expression, Expression defaultValue, boolean end) {
      this.text = text;
      this.name = name;
      this.expression = expression;
      this.defaultValue = defaultValue;
      this.end = end;
    }
  }

  protected final List<Segment> mySegments = new ArrayList<>();
  private boolean myToReformat;
  private int myVariableCount;

  public void addTextSegment(String text) {
    mySegments.add(new Segment(text, null, null, null, false));
  }

  /**
   * The isAlwaysStopAt argument is ignored here; in the platform it makes the template stop at the
   * variable even when it has a value.
   */
  public void addVariable(String name, Expression expression, Expression defaultValueExpression, boolean isAlwaysStopAt) {
    mySegments.add(new Segment(null, name, expression, defaultValueExpression, false));
  }

  public void addVariable(String name, Expression expression, boolean isAlwaysStopAt) {
    addVariable(name, expression, null, isAlwaysStopAt);
  }

  public void addVariable(Expression expression, boolean isAlwaysStopAt) {
    addVariable("__Variable" + myVariableCount++, expression, null, isAlwaysStopAt);
  }

  public void addEndVariable() {
    mySegments.add(new Segment(null, null, null, null, true));
  }

  /** The selection marks are places only: nothing is inserted for them. */
  public void addSelectionStartVariable() {
  }

  public void addSelectionEndVariable() {
  }

  public void setToReformat(boolean toReformat) {
    myToReformat = toReformat;
  }

  public boolean isToReformat() {
    return myToReformat;
  }

  private com.intellij.openapi.util.TextRange myInlineRange;

  /** An inline template (TemplateBuilderImpl) replaces this range of the file when started; null: inserted at the caret. */
  public com.intellij.openapi.util.TextRange getInlineRange() {
    return myInlineRange;
  }

  void setInlineRange(com.intellij.openapi.util.TextRange range) {
    myInlineRange = range;
  }

  /** The template's text with each variable's value in place; endOffset[0] gets the end mark's offset in it (else -1). */
  public String getText(ExpressionContext context, int[] endOffset) {
    StringBuilder text = new StringBuilder();
    if (endOffset != null) endOffset[0] = -1;
    for (Segment segment : mySegments) {
      if (segment.end) {
        if (endOffset != null && endOffset[0] < 0) endOffset[0] = text.length();
      }
      else if (segment.text != null) {
        text.append(segment.text);
      }
      else {
        Result result = segment.defaultValue != null ? segment.defaultValue.calculateResult(context) : null;
        if (result == null && segment.expression != null) result = segment.expression.calculateResult(context);
        if (result != null) text.append(result);
      }
    }
    return text.toString();
  }
}
