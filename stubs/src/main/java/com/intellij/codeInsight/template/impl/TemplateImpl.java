// Stand-in for the host IDE's platform: a live template read from its text ("for ($ITEM$ of $SELECTION$) {$END$}"): $NAME$ is a
// variable, $END$ the caret's place, $SELECTION$ the text selected when it is started, $$ a dollar sign. A variable's value is its
// default value, else its expression, where that is a string literal ("\"item\""); a variable added with an expression object
// (a macro call, a constant) gets what that computes when the template is started.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.Template;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import java.util.HashMap;
import java.util.Map;

public class TemplateImpl extends Template {
  private final String myKey;
  private final String myString;
  private final String myGroupName;
  private final Map<String, String> myValues = new HashMap<>();
  private final Map<String, Expression> myExpressions = new HashMap<>();
  private boolean myDeactivated;

  public TemplateImpl(String key, String string, String group) {
    myKey = key;
    myString = string;
    myGroupName = group;
  }

  public String getKey() {
    return myKey;
  }

  public String getString() {
    return myString;
  }

  public String getGroupName() {
    return myGroupName;
  }

  public boolean isDeactivated() {
    return myDeactivated;
  }

  public void setDeactivated(boolean deactivated) {
    myDeactivated = deactivated;
  }

  /** A variable of the text, with its expression and default value as written in a template set. */
  public void addVariable(String name, String expression, String defaultValue, boolean isAlwaysStopAt) {
    // Only a quoted literal gives a value here. The platform parses any expression, macro calls
    // such as complete() included, into an Expression.
    String value = literal(defaultValue);
    myValues.put(name, value != null ? value : literal(expression));
  }

  /** A variable of the text whose value an expression computes (its default value's, else its own) when the template is started. */
  @Override
  public void addVariable(String name, Expression expression, Expression defaultValueExpression, boolean isAlwaysStopAt) {
    // Both overloads ignore isAlwaysStopAt here. The platform keeps it to decide whether the caret
    // stops at the variable.
    myExpressions.put(name, defaultValueExpression != null ? defaultValueExpression : expression);
  }

  private static String literal(String expression) {
    if (expression == null || expression.length() < 2 || expression.charAt(0) != '"' || !expression.endsWith("\"")) return null;
    return expression.substring(1, expression.length() - 1);
  }

  @Override
  public String getText(ExpressionContext context, int[] endOffset) {
    if (endOffset != null) endOffset[0] = -1;
    StringBuilder text = new StringBuilder();
    int i = 0;
    while (i < myString.length()) {
      int start = myString.indexOf('$', i);
      int end = start < 0 ? -1 : myString.indexOf('$', start + 1);
      if (end < 0) {
        text.append(myString, i, myString.length());
        break;
      }
      text.append(myString, i, start);
      String name = myString.substring(start + 1, end);
      if (name.isEmpty()) {
        text.append('$');
      }
      else if (name.equals("END")) {
        if (endOffset != null) endOffset[0] = text.length();
      }
      else if (name.equals("SELECTION")) {
        text.append(selectedText(context));
      }
      else {
        String value = myValues.get(name);
        Expression expression = value == null ? myExpressions.get(name) : null;
        Result result = expression != null ? expression.calculateResult(context) : null;
        if (result != null) value = result.toString();
        if (value != null) text.append(value);
      }
      i = end + 1;
    }
    return text.toString();
  }

  private static String selectedText(ExpressionContext context) {
    Editor editor = context.getEditor();
    SelectionModel selection = editor.getSelectionModel();
    if (!selection.hasSelection()) return "";
    PsiFile file = PsiDocumentManager.getInstance(context.getProject()).getPsiFile(editor.getDocument());
    String text = file != null ? file.getText() : editor.getDocument().getText();
    return text.substring(selection.getSelectionStart(), selection.getSelectionEnd());
  }
}
