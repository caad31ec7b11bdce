package com.intellij.lang.typescript.compiler.languageService.codeFixes;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.text.CharArrayUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Suppresses the TypeScript compiler's errors of a line: a "// @ts-ignore" comment, at the line's indent, before the line the holder
 * of the element at the caret starts on.
 */
public class TypeScriptSuppressByCommentFix implements IntentionAction {
  @NotNull private final Class<? extends PsiElement> myHolderClass;

  public TypeScriptSuppressByCommentFix(@NotNull Class<? extends PsiElement> holderClass) {
    myHolderClass = holderClass;
  }

  @NotNull
  @Override
  public String getText() {
    return "Suppress with @ts-ignore";
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return getText();
  }

  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    // Offered only with an editor and a holder of the wanted class at the caret.
    return editor != null && getHolder(editor, file) != null;
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file) {
    PsiElement holder = getHolder(editor, file);
    Document document = holder == null ? null : PsiDocumentManager.getInstance(project).getDocument(file);
    if (document == null) return;
    int line = document.getLineNumber(holder.getTextRange().getStartOffset());
    int lineStart = document.getLineStartOffset(line);
    CharSequence text = document.getCharsSequence();
    // The spaces and tabs that open the holder's line are copied, so the comment lines up with it.
    String indent = text.subSequence(lineStart, CharArrayUtil.shiftForward(text, lineStart, " \t")).toString();
    // @ts-ignore applies to the line right after it, so the comment goes at the start of the
    // holder's first line.
    document.insertString(lineStart, indent + "// @ts-ignore\n");
    // Committed so the PSI matches the document right after the edit.
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }

  private PsiElement getHolder(@NotNull Editor editor, @NotNull PsiFile file) {
    PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    // With PsiFile as the holder class, the element at the caret itself is used. Otherwise it is
    // the nearest enclosing element of that class, the element included, or null.
    return PsiFile.class.equals(myHolderClass) ? element : PsiTreeUtil.getParentOfType(element, myHolderClass, false);
  }
}
