package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The accessibility check; here only its fix that changes a member's JSDoc visibility tag. */
public class JSAccessibilityCheckInspection {
  /** Replaces the visibility tag (@private, @protected, @package) of the element's doc comment by the given one (@public drops it). */
  public static class SetJSDocElementVisibilityFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private final JSAttributeList.AccessType myVisibility;

    public SetJSDocElementVisibilityFix(PsiElement element, JSAttributeList.AccessType visibility) {
      super(element);
      myVisibility = visibility;
    }

    @Override
    public String getText() {
      return JSBundle.message("javascript.fix.set.jsdoc.visibility", tag());
    }

    @Override
    public String getFamilyName() {
      return JSBundle.message("javascript.fix.set.jsdoc.visibility.family");
    }

    private String tag() {
      // Locale.ROOT keeps the lower-casing free of locale rules, such as the Turkish dotless i,
      // that would change "PRIVATE". For example, PROTECTED gives "protected".
      return myVisibility == JSAttributeList.AccessType.PACKAGE_LOCAL ? "package" : myVisibility.name().toLowerCase(Locale.ROOT);
    }

    @Override
    public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
      PsiComment comment = JSDocumentationUtils.findDocComment(startElement);
      if (comment == null) return;
      // Only the first tag is replaced. \b keeps a longer word such as "@privateX" from matching.
      Matcher m = Pattern.compile("@(private|protected|package)\\b").matcher(comment.getText());
      // A comment with no visibility tag is left unchanged; no tag is added.
      if (!m.find()) return;
      Document document = PsiDocumentManager.getInstance(project).getDocument(file);
      // Match offsets are relative to the comment's text, so the comment's start is added.
      int start = comment.getTextRange().getStartOffset();
      // PUBLIC is written as "@public".
      document.replaceString(start + m.start(), start + m.end(), myVisibility == JSAttributeList.AccessType.PUBLIC ? "@public" : "@" + tag());
      // Committed, so the PSI matches the document for whatever runs next.
      PsiDocumentManager.getInstance(project).commitDocument(document);
    }
  }
}
