// Stand-in for the IDE's Python plug-in: makes Python elements from text (parsed in a file not on disk).
package com.jetbrains.python.psi;

import com.intellij.lang.ASTFactory;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.PythonFileType;

public class PyElementGenerator {
  private final Project myProject;

  private PyElementGenerator(Project project) { myProject = project; }

  public static PyElementGenerator getInstance(Project project) { return new PyElementGenerator(project); }

  /** The first element of the class in the parsed text. */
  public <T> T createFromText(LanguageLevel languageLevel, Class<T> aClass, String text) {
    // The language level is ignored here, unlike the plug-in, which parses the text at the level
    // given.
    PsiFile file = PsiFileFactory.getInstance(myProject).createFileFromText("dummy.py", PythonFileType.INSTANCE, text);
    @SuppressWarnings("unchecked") T found = aClass.isInstance(file) ? aClass.cast(file)
                                                                      : (T)PsiTreeUtil.findChildOfType(file, (Class<? extends PsiElement>)aClass);
    if (found == null) throw new IllegalArgumentException("No " + aClass.getSimpleName() + " in: " + text);
    return found;
  }

  /** A call of the function without arguments. */
  public PyCallExpression createCallExpression(LanguageLevel languageLevel, String functionName) {
    return createFromText(languageLevel, PyCallExpression.class, functionName + "()");
  }

  /** A string literal whose value is the text. */
  public PyStringLiteralExpression createStringLiteralFromString(String unescaped) {
    return createFromText(LanguageLevel.getDefault(), PyStringLiteralExpression.class, quote(unescaped, '"'));
  }

  public PsiElement createNewLine() { return (PsiElement)ASTFactory.whitespace("\n"); }

  public PyNamedParameter createParameter(String name) {
    return createFromText(LanguageLevel.getDefault(), PyNamedParameter.class, "def f(" + name + "): pass");
  }

  /** The literal (in the quote given) whose value is the text. */
  public static String quote(String text, char quote) {
    StringBuilder sb = new StringBuilder().append(quote);
    for (char c : text.toCharArray()) {
      if (c == '\\' || c == quote) sb.append('\\').append(c);
      else if (c == '\n') sb.append("\\n");
      else if (c == '\r') sb.append("\\r");
      else if (c == '\t') sb.append("\\t");
      else sb.append(c);
    }
    return sb.append(quote).toString();
  }
}
