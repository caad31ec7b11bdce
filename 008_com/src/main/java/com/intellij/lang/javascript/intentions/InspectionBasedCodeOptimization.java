package com.intellij.lang.javascript.intentions;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * One clean-up step of a code transformation: runs an inspection over the file and applies its quick fixes of one class to the
 * problems inside the element that the condition accepts.
 */
class InspectionBasedCodeOptimization {
  private final LocalInspectionTool myInspection;
  private final Class<? extends LocalQuickFix> myFixClass;
  private final Condition<PsiElement> myCondition;
  /** A bound on the fixes of one step (each fix changes the text; this only stops a fix that keeps undoing another). */
  private static final int MAX_FIXES = 100;

  InspectionBasedCodeOptimization(@NotNull LocalInspectionTool inspection,
                                  @NotNull Class<? extends LocalQuickFix> fixClass,
                                  @NotNull Condition<PsiElement> condition) {
    myInspection = inspection;
    myFixClass = fixClass;
    myCondition = condition;
  }

  /**
   * Applies the fixes one at a time, running the inspection again after each (a fix may rebuild the file's tree; the element is
   * then found again at its start); false where a fix failed.
   */
  boolean perform(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement element) {
    // Offset and class are kept instead of the element, which a fix may leave invalid.
    int start = element.getTextRange().getStartOffset();
    Class<? extends PsiElement> elementClass = element.getClass();
    for (int round = 0; round < MAX_FIXES; round++) {
      // The element of that class starting exactly at the offset; when none is there any more,
      // nothing is left to fix.
      PsiElement scope = PsiTreeUtil.findElementOfClassAtOffset(file, start, elementClass, true);
      if (scope == null) return true;
      ProblemDescriptor problem = null;
      LocalQuickFix fix = null;
      for (ProblemDescriptor each : inspect(project, file)) {
        PsiElement problemElement = each.getPsiElement();
        // Problems outside the scope, or refused by the condition, are skipped even when they
        // offer a fix of the class.
        if (problemElement == null || !PsiTreeUtil.isAncestor(scope, problemElement, false) || !myCondition.value(problemElement)) continue;
        // getFixes() may return null, read as no fixes.
        for (LocalQuickFix eachFix : each.getFixes() != null ? each.getFixes() : LocalQuickFix.EMPTY_ARRAY) {
          if (myFixClass.isInstance(eachFix)) {
            fix = eachFix;
            break;
          }
        }
        // Only the first problem with a fix of the class is taken; the others are found again next
        // round, as the tree may have changed.
        if (fix != null) {
          problem = each;
          break;
        }
      }
      if (problem == null) return true;
      // Effectively final copies for the lambda.
      ProblemDescriptor found = problem;
      LocalQuickFix foundFix = fix;
      String before = file.getText();
      try {
        // A fix changes the file, so it runs in a write action.
        ApplicationManager.getApplication().runWriteAction(() -> foundFix.applyFix(project, found));
      }
      catch (RuntimeException e) {
        return false;
      }
      // A fix that leaves the text unchanged would be found again every round; stopping here
      // avoids spinning MAX_FIXES times.
      if (before.equals(file.getText())) return false;
    }
    // Reached after MAX_FIXES fixes even if problems remain.
    return true;
  }

  private List<ProblemDescriptor> inspect(Project project, PsiFile file) {
    // A fresh holder each round, so problems found on an older tree are never reused.
    ProblemsHolder holder = new ProblemsHolder(InspectionManager.getInstance(project), file, false);
    PsiElementVisitor visitor = myInspection.buildVisitor(holder, false, new LocalInspectionToolSession(file));
    file.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(PsiElement each) {
        // The inspection's visitor looks at one element at a time; the walker carries it down the
        // whole file.
        each.accept(visitor);
        super.visitElement(each);
      }
    });
    return holder.getResults();
  }
}
