// Stand-in for the IDE's Python plug-in: a Python file. Adding a statement puts it on a line of its own, with two blank lines before
// a top-level function or class (as the code style asks).
package com.jetbrains.python.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.ASTFactory;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.jetbrains.python.PythonFileType;
import com.jetbrains.python.PythonLanguage;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.PyImportStatement;
import com.jetbrains.python.psi.PyStatement;

import java.util.ArrayList;
import java.util.List;

public class PyFileImpl extends PsiFileBase implements PyFile {
  public PyFileImpl(FileViewProvider viewProvider) { super(viewProvider, PythonLanguage.INSTANCE); }

  /** A file of Python or of a dialect of it (parsed with the dialect's parser definition). */
  public PyFileImpl(FileViewProvider viewProvider, com.intellij.lang.Language language) { super(viewProvider, language); }

  @Override
  public FileType getFileType() { return PythonFileType.INSTANCE; }

  @Override
  public List<PyFromImportStatement> getFromImports() {
    List<PyFromImportStatement> result = new ArrayList<>();
    collectImports(this, PyFromImportStatement.class, result);
    return result;
  }

  @Override
  public List<PyImportElement> getImportTargets() {
    List<PyImportStatement> statements = new ArrayList<>();
    collectImports(this, PyImportStatement.class, statements);
    List<PyImportElement> result = new ArrayList<>();
    for (PyImportStatement statement : statements) result.addAll(List.of(statement.getImportElements()));
    return result;
  }

  /** The import statements of the module level (in conditional and try blocks too, not in functions and classes). */
  private static <T> void collectImports(PsiElement parent, Class<T> aClass, List<T> result) {
    for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
      else if (!(child instanceof PyFunction) && !(child instanceof PyClass)) collectImports(child, aClass, result);
    }
  }

  @Override
  public List<PyFunction> getTopLevelFunctions() {
    List<PyFunction> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) if (child instanceof PyFunction) result.add((PyFunction)child);
    return result;
  }

  @Override
  public PsiElement findExportedName(String name) { return PyResolveUtil.findBinding(this, name, Integer.MAX_VALUE); }

  @Override
  public PsiElement add(PsiElement element) {
    String text = getText();
    if (!(element instanceof PsiWhiteSpace) && !text.isEmpty()) {
      if (!text.endsWith("\n")) text = addText("\n");
      if (element instanceof PyFunction || element instanceof PyClass) {
        while (!text.endsWith("\n\n\n") && text.trim().length() > 0) text = addText("\n");
      }
    }
    PsiElement added = PyFile.super.add(element);
    if (element instanceof PyStatement) addText("\n");
    return added;
  }

  private String addText(String whitespace) {
    getNode().addChild(ASTFactory.whitespace(whitespace), null);
    return getText();
  }
}
