// Stand-in for the IDE's Python plug-in: adds parameter types to a function's doc string (":type name: type" lines before its
// closing quotes). Without a doc string it is in "new mode": a new doc string would be made.
package com.jetbrains.python.documentation.docstrings;

import com.jetbrains.python.psi.LanguageLevel;
import com.jetbrains.python.psi.PyDocStringOwner;
import com.jetbrains.python.psi.PyElementGenerator;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import java.util.ArrayList;
import java.util.List;

public class PyDocstringGenerator {
  private final PyDocStringOwner myOwner;
  private final List<String> myTypeLines = new ArrayList<>();

  private PyDocstringGenerator(PyDocStringOwner owner) { myOwner = owner; }

  public static PyDocstringGenerator forDocStringOwner(PyDocStringOwner owner) { return new PyDocstringGenerator(owner); }

  /** Asks for the type of the parameter (an empty type asks for nothing). */
  public PyDocstringGenerator withParamTypedByName(String name, String type) {
    if (type != null && !type.isEmpty()) myTypeLines.add(":type " + name + ": " + type);
    return this;
  }

  /** True when the owner has no doc string yet. */
  public boolean isNewMode() { return myOwner.getDocStringExpression() == null; }

  public boolean hasParametersToAdd() { return !myTypeLines.isEmpty(); }

  /** Writes the types into the doc string. */
  public void buildAndInsert() {
    PyStringLiteralExpression docString = myOwner.getDocStringExpression();
    // Without a doc string nothing is written, while the plug-in's generator creates one in new
    // mode.
    if (docString == null || myTypeLines.isEmpty()) return;
    String text = docString.getText();
    int quotes = text.endsWith("\"\"\"") || text.endsWith("'''") ? 3 : 1;
    String body = text.substring(0, text.length() - quotes);
    String indent = indentOf(docString);
    StringBuilder sb = new StringBuilder(body.stripTrailing());
    // These are reST lines whatever format is configured, unlike the plug-in.
    for (String line : myTypeLines) sb.append('\n').append(indent).append(line);
    sb.append('\n').append(indent).append(text.substring(text.length() - quotes));
    docString.replace(PyElementGenerator.getInstance(docString.getProject()).createFromText(LanguageLevel.forElement(docString),
                                                                                            PyStringLiteralExpression.class, sb.toString()));
  }

  private static String indentOf(PyStringLiteralExpression docString) {
    CharSequence text = docString.getContainingFile().getText();
    int start = docString.getTextRange().getStartOffset(), lineStart = start;
    while (lineStart > 0 && text.charAt(lineStart - 1) != '\n') lineStart--;
    return text.subSequence(lineStart, start).toString().replaceAll("\\S", " ");
  }
}
