package com.intellij.lang.typescript.intentions;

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

/** Adds the file of a resolved element to the "files" of the tsconfig.json above the referencing file. */
public class TypeScriptAddFileToConfigFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final PsiElement myResolved;

  public TypeScriptAddFileToConfigFix(JSElement place, PsiElement resolved) {
    super(place);
    myResolved = resolved;
  }

  @Override
  public String getText() {
    return JSBundle.message("typescript.fix.add.file.to.config");
  }

  @Override
  public String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    com.intellij.openapi.vfs.VirtualFile config = com.intellij.lang.javascript.psi.util.JSProjectUtil.findFileUpToContentRoot(
      project, file.getVirtualFile(), "tsconfig.json");
    PsiFile configFile = config == null ? null : com.intellij.psi.PsiManager.getInstance(project).findFile(config);
    if (configFile == null) return;
    String path = com.intellij.openapi.vfs.VfsUtilCore.getRelativePath(myResolved.getContainingFile().getVirtualFile(), config.getParent(), '/');
    if (path == null) return;
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"files\"\\s*:\\s*\\[").matcher(configFile.getText());
    if (m.find()) JSChangeUtil.replaceText(configFile, m.end(), m.end(), "\"" + path + "\", ");
  }
}
