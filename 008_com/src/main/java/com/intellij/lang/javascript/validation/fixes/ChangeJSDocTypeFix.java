package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Writes the given type into the JSDoc of a variable (its type tag) or of a function (its return tag). */
public class ChangeJSDocTypeFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final String myType;

  public ChangeJSDocTypeFix(PsiElement element, JSType type) {
    super(element);
    myType = type.getTypeText();
  }

  @Override
  public String getText() {
    return JSBundle.message("javascript.fix.change.jsdoc.type", myType);
  }

  @Override
  public String getFamilyName() {
    return JSBundle.message("javascript.fix.change.jsdoc.type.family");
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    PsiComment comment = JSDocumentationUtils.findDocComment(startElement);
    if (comment == null) return;
    // Functions get their return tag and everything else its type tag; "returns?" matches both
    // "@return" and "@returns".
    String tags = startElement instanceof JSFunction ? "returns?" : "type";
    // Group 1 is the text between the braces, so only the type changes and the tag stays. For
    // example, "@returns {string}" gives group 1 "string". Only the first matching tag is edited.
    Matcher m = Pattern.compile("@(?:" + tags + ")\\s*\\{([^}]*)}").matcher(comment.getText());
    if (!m.find()) return;
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    // Group offsets count from the start of the comment text, so the comment's own start offset is
    // added to turn them into document offsets.
    int start = comment.getTextRange().getStartOffset();
    document.replaceString(start + m.start(1), start + m.end(1), myType);
    // Committing brings the PSI in line with the edited document before anything reads it again.
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }
}
