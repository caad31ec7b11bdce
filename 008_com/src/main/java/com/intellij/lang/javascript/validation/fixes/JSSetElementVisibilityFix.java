package com.intellij.lang.javascript.validation.fixes;

import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.*;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

/** Sets the access modifier of a member (replacing the one it has); a namespace, where given, is written instead. */
public class JSSetElementVisibilityFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final JSAttributeList.AccessType myVisibility;
  private final String myNamespace;

  public JSSetElementVisibilityFix(JSAttributeListOwner element, JSAttributeList.AccessType visibility, String namespace) {
    super(element);
    myVisibility = visibility;
    myNamespace = namespace;
  }

  @Override
  public String getText() {
    return JSBundle.message("javascript.fix.set.element.visibility", keyword());
  }

  @Override
  public String getFamilyName() {
    return JSBundle.message("javascript.fix.set.element.visibility.family");
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    JSAttributeList list = ((JSAttributeListOwner)startElement).getAttributeList();
    if (list != null) {
      // Replaces the first access keyword in place, so the member never ends up with two of them.
      for (PsiElement child = list.getFirstChild(); child != null; child = child.getNextSibling()) {
        // String.matches needs the whole child text to match, so a child that merely contains
        // "public" is not taken.
        if (child.getText().matches("public|private|protected|internal")) {
          // With an empty keyword, this deletes the existing access keyword.
          JSChangeUtil.replaceText(file, child.getTextRange().getStartOffset(), child.getTextRange().getEndOffset(), keyword());
          return;
        }
      }
    }
    // No access keyword was found. Insert at the start of the attribute list, ahead of other
    // modifiers ("static" becomes "private static"), or before the element when it has no list.
    int start = list != null ? list.getTextRange().getStartOffset() : startElement.getTextRange().getStartOffset();
    // No namespace and no visibility means nothing is inserted.
    if (!keyword().isEmpty()) JSChangeUtil.replaceText(file, start, start, keyword() + " ");
  }

  private String keyword() {
    // A namespace takes precedence over the access type.
    if (myNamespace != null) return myNamespace;
    return myVisibility == null ? "" : com.intellij.lang.javascript.refactoring.JSVisibilityUtil.accessTypeToKeyword(
      myVisibility, com.intellij.lang.javascript.DialectDetector.dialectOfElement(getStartElement()));
  }
}
