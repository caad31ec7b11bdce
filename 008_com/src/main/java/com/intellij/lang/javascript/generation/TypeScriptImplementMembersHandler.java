package com.intellij.lang.javascript.generation;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * "Implement Members" for the TypeScript class at the caret: adds the members of its implemented interfaces it does not declare yet,
 * each with an empty body, before the class's closing brace. The member chooser is not shown here: with the dialog skipped every
 * missing member is added.
 */
public class TypeScriptImplementMembersHandler {
  private boolean mySkipMemberChooserDialog;

  public void setSkipMemberChooserDialog(boolean skip) {
    mySkipMemberChooserDialog = skip;
  }

  public void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    PsiElement at = file.findElementAt(editor.getCaretModel().getOffset());
    JSClass clazz = PsiTreeUtil.getParentOfType(at, JSClass.class);
    if (clazz == null) return;
    StringBuilder added = new StringBuilder();
    for (JSClass anInterface : clazz.getImplementedInterfaces()) {
      for (Object member : anInterface.getMembers()) {
        String name = member instanceof PsiNamedElement ? ((PsiNamedElement)member).getName() : null;
        if (name == null || clazz.findFunctionByName(name) != null || clazz.findFieldByName(name) != null) continue;
        added.append("\n").append(member instanceof JSFunction ? functionStub((JSFunction)member) : ((JSElement)member).getText().trim());
      }
    }
    Document document = editor.getDocument();
    int end = clazz.getTextRange().getEndOffset() - 1;
    if (added.length() == 0 || end < 0 || document.getCharsSequence().charAt(end) != '}') return;
    document.insertString(end, added.append("\n").toString());
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }

  @NotNull
  private static String functionStub(@NotNull JSFunction function) {
    StringBuilder text = new StringBuilder(function.getName()).append('(');
    JSParameterListElement[] parameters = function.getParameters();
    for (int i = 0; i < parameters.length; i++) text.append(i == 0 ? "" : ", ").append(parameters[i].getText());
    text.append(')');
    String signature = function.getText();
    PsiElement parameterList = function.getParameterList();
    int close = parameterList != null ? parameterList.getTextRange().getEndOffset() - function.getTextRange().getStartOffset() : -1;
    String returnType = close >= 0 && close <= signature.length() ? signature.substring(close).trim().replaceAll(";$", "").trim() : "";
    if (returnType.startsWith(":")) text.append(returnType);
    return text.append(" {\n}").toString();
  }
}
