package com.intellij.lang.javascript.inspections;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.intention.IntentionActionBean;
import com.intellij.codeInspection.InspectionEngine;
import com.intellij.codeInspection.LocalInspectionEP;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.util.List;

/**
 * The inspection tests' shared steps: a registered inspection run on a file, and a registered intention applied at an offset,
 * each taken from its registry as the start's open and fix verbs take them.
 */
final class JSInspectionTests {
  private JSInspectionTests() {
  }

  static List<ProblemDescriptor> problems(PsiFile file, String shortName) {
    // orElseThrow fails the caller when no inspection of that short name is registered for the
    // file's language.
    LocalInspectionEP ep = InspectionEngine.inspectionsFor(file.getLanguage()).stream()
      .filter(e -> InspectionEngine.getShortName(e).equals(shortName)).findFirst().orElseThrow();
    return InspectionEngine.inspect(file, ep);
  }

  /** Applies the registered intention of the class at the offset, if it is available there; false where it is not. */
  static boolean applyIntention(Project project, PsiFile file, int offset, Class<?> aClass) {
    // The editor is opened at the offset so its caret is there when isAvailable and invoke read
    // it.
    Editor editor = FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project, file.getVirtualFile(), offset), false);
    for (IntentionActionBean bean : IntentionActionBean.EP_NAME.getExtensionList()) {
      if (!bean.className.equals(aClass.getName())) continue;
      IntentionAction intention = bean.getInstance();
      // Only the first bean naming the class is tried; if it is unavailable the answer is false
      // without looking further.
      if (!intention.isAvailable(project, editor, file)) return false;
      // invoke edits the document, so it runs as a write command.
      WriteCommandAction.runWriteCommandAction(project, () -> intention.invoke(project, editor, file));
      return true;
    }
    throw new AssertionError("not registered: " + aClass.getName());
  }
}
