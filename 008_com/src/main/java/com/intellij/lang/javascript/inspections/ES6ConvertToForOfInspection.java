/*
 * Reports for-in loops that can become for-of loops. A loop qualifies only if it is not a
 * for-each, ES6 is allowed at its place, and it names a key. Its collection, taken as the resolved
 * named declaration when written as a reference, must have an iterable collection type.
 * ES6ConvertForInToForOfQuickFix must also accept every use of the key. The fix is created before
 * the report, and its availability check is the last filter, so a report always comes with a fix
 * that can apply. Only the loop header is highlighted.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.intentions.ES6CoolRefactoring;
import com.intellij.lang.javascript.intentions.JSConvertToForEachIntention;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

public class ES6ConvertToForOfInspection extends JSInspection implements ES6CoolRefactoring {

  @NotNull
  @Override
  protected PsiElementVisitor createVisitor(final ProblemsHolder holder, LocalInspectionToolSession session) {
    final JSElementVisitor visitor = new JSElementVisitor() {

      @Override
      public void visitJSForInStatement(JSForInStatement node) {
        if (node.isForEach()) return;
        if (!ES6CoolRefactoring.isEs6Compatible(node)) return;
        final String varName = JSConvertToForEachIntention.getForInVarName(node).first;
        if (varName == null) {
          return;
        }

        JSExpression collectionExpression = node.getCollectionExpression();
        PsiElement checkingElement = null;
        // A reference that doesn't resolve to a valid named element leaves nothing to take a type
        // from, so the loop is not reported.
        if (collectionExpression instanceof JSReferenceExpression) {
          PsiElement resolve = ((JSReferenceExpression)collectionExpression).resolve();
          if (resolve != null && resolve.isValid() && resolve instanceof JSNamedElement) {
            checkingElement = resolve;
          }
        }
        else {
          checkingElement = collectionExpression;
        }
        if (checkingElement == null) {
          return;
        }

        final JSType type = JSResolveUtil.getElementJSType(checkingElement, JSEvaluateContext.JSEvaluationPlace.DEFAULT);
        if (type == null || !JSTypeUtils.isIterableCollectionType(type)) return;

        final ES6ConvertForInToForOfQuickFix fix = new ES6ConvertForInToForOfQuickFix(node);
        if (!fix.isAvailable(node.getProject(), null, node.getContainingFile())) {
          return;
        }

        JSStatement body = node.getBody();
        // Falls back to the first statement inside the loop when getBody gives null; if there is
        // none, no range is passed to registerProblem.
        body = body == null ? PsiTreeUtil.findChildOfType(node, JSStatement.class) : body;
        TextRange textRange = body == null
                              ? null
                              : new TextRange(0, getRealBodyStart(node, body, holder.getProject(), session.getFile()));

        holder.registerProblem(node,
                               textRange,
                               JSBundle.message("js.convert.for.in.to.for.of.inspection.text"), fix);
      }
    };
    return visitor;
  }

  // end of the highlighted loop header, relative to the statement; stops at the line before the body if the body starts on a later line
  private static int getRealBodyStart(JSForInStatement node, JSStatement body, Project project, PsiFile file) {
    // For `for (k in a) {` the body sits at offset 13 in the statement, so 12 is returned and
    // TextRange(0, 12) covers exactly `for (k in a)`.
    int offsetStart = body.getStartOffsetInParent() - 1;
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    if (document == null) return offsetStart;
    int lineBodyNumber = document.getLineNumber(body.getTextRange().getStartOffset() - 1);
    int globalStartOffset = node.getTextRange().getStartOffset();
    int lineStartNumber = document.getLineNumber(globalStartOffset);
    // For `for (k in a)` followed by a line starting `  {`, the character before the body is on
    // the next line, so the range ends at the end of the header line, leaving out the line break
    // and indent; the > 0 test keeps lineBodyNumber - 1 from going negative.
    if (lineBodyNumber > lineStartNumber && lineBodyNumber > 0) {
      return document.getLineEndOffset(lineBodyNumber - 1) - globalStartOffset;
    }
    return offsetStart;
  }
}
