/*
 * Finds JavaScript switch statements that can be simpler and offers quick fixes that rewrite them.
 * The visitor sorts each switch by its clauses. With no clauses it offers removal. With only a
 * default clause it offers unwrapping. With a single case, or a case plus a default that exit
 * properly, it offers conversion to an if statement. Each fix finds the switch again from the
 * problem descriptor and builds new PSI from text with JSChangeUtil. The removal and unwrap fixes
 * carry a side-effect flag that is computed once at inspection time and tells them to keep the
 * switch expression as a standalone statement.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSBreakStatement;
import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSConditionalExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSIfStatement;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSStatementsRange;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.util.SideEffectChecker;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class JSRedundantSwitchStatementInspection extends JSInspection {

  @Override
  @NotNull
  protected PsiElementVisitor createVisitor(@NotNull final ProblemsHolder holder,
                                            @NotNull LocalInspectionToolSession session) {

    return new JSElementVisitor() {
      @Override
      public void visitJSSwitchStatement(final JSSwitchStatement switchStatement) {
        JSExpression expression = switchStatement.getSwitchExpression();
        // A switch with no parsed expression is skipped, so every fix below can rely on
        // getSwitchExpression being non-null; ReplaceWithIfStatement asserts it.
        if (expression == null) return;
        JSCaseClause[] clauses = switchStatement.getCaseClauses();
        if (clauses.length == 0) {
          boolean mayHaveSideEffects = SideEffectChecker.mayHaveSideEffects(expression);
          String message = JSBundle.message("js.redundant.switch.problems.inspection.empty");
          RemoveSwitchStatementFix fix = new RemoveSwitchStatementFix(mayHaveSideEffects);
          // With no side effects the whole statement is greyed out as unused, since deleting it
          // loses nothing.
          if (!mayHaveSideEffects) {
            holder.registerProblem(switchStatement, message, ProblemHighlightType.LIKE_UNUSED_SYMBOL, fix);
          }
          else {
            // highlight everything around the switch expression, which has to be kept
            TextRange expressionInnerRange = expression.getTextRange().shiftLeft(switchStatement.getTextOffset());
            // Two problems are registered, one for each range, sharing one fix instance. For
            // example, with a switch text offset of 100 and an expression spanning 108 to 111, the
            // inner range is 8 to 11, so the ranges marked are 0 to 8 and 11 to the end of the
            // switch.
            holder.registerProblem(switchStatement, message, ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                                   new TextRange(0, expressionInnerRange.getStartOffset()), fix);
            holder.registerProblem(switchStatement, message, ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                                   new TextRange(expressionInnerRange.getEndOffset(), switchStatement.getTextLength()),
                                   fix);
          }
        }
        else if (clauses.length == 1) {
          JSCaseClause clause = clauses[0];
          // A lone default clause always runs, so the switch adds nothing. The unwrap fix is
          // registered whether or not the expression has side effects; the flag only changes what
          // the fix does.
          if (clause.isDefault()) {
            boolean mayHaveSideEffects = SideEffectChecker.mayHaveSideEffects(expression);
            // Only the switch's first child is highlighted, not the whole statement.
            holder.registerProblem(switchStatement, switchStatement.getFirstChild().getTextRange()
                                                     .shiftLeft(switchStatement.getTextOffset()),
                                   JSBundle.message("js.redundant.switch.problems.inspection.default"),
                                   new UnwrapSwitchStatementFix(mayHaveSideEffects));
          }
          else if (clause.getCaseExpression() != null) {
            // A lone non-default clause with no case expression gets no problem, because the if
            // conversion needs an operand to compare against.
            registerSwitchToIfProblem(switchStatement);
          }
        }
        else if (isCaseDefaultWithProperExits(clauses)) {
          // Two clauses qualify only under the exit rules checked in isCaseDefaultWithProperExits.
          registerSwitchToIfProblem(switchStatement);
        }
      }

      private void registerSwitchToIfProblem(JSSwitchStatement switchStatement) {
          holder.registerProblem(switchStatement,
                                 switchStatement.getFirstChild().getTextRange().shiftLeft(switchStatement.getTextOffset()),
                                 JSBundle.message("js.redundant.switch.problems.inspection.single"), new ReplaceWithIfStatement());
        }
    };
  }

  /**
   * Returns true only for exactly two clauses, one of them default, whose non-default clause has a
   * case expression and ends in an unlabeled break or a return. For example, "case 1: f(); break;
   * default: g();" passes. A trailing default needs no exit because nothing follows it, but
   * "default: g(); case 1: f(); break;" fails because the default would fall into the case.
   */
  public static boolean isCaseDefaultWithProperExits(JSCaseClause[] clauses) {
    if (clauses.length == 2 && (clauses[0].isDefault() || clauses[1].isDefault())) {
      JSCaseClause nonDefaultClause = clauses[0].isDefault() ? clauses[1] : clauses[0];
      if (nonDefaultClause.getCaseExpression() == null) return false;
      // A leading default must also exit, or it would fall through into the case.
      if (clauses[0].isDefault() && !endsWithProperExit(clauses[0])) return false;
      final JSStatement lastElement = ArrayUtil.getLastElement(nonDefaultClause.getStatements());
      // An empty clause gives a null last element and fails both instanceof checks. A labeled
      // break is rejected because it may jump past the switch rather than just ending it.
      return lastElement instanceof JSBreakStatement && ((JSBreakStatement)lastElement).getLabel() == null ||
             lastElement instanceof JSReturnStatement;
    }
    return false;
  }

  private static boolean endsWithProperExit(JSCaseClause clause) {
    // An empty clause has no last statement and so counts as not exiting.
    final JSStatement last = ArrayUtil.getLastElement(clause.getStatements());
    return last instanceof JSBreakStatement && ((JSBreakStatement)last).getLabel() == null ||
           last instanceof JSReturnStatement;
  }

  /**
   * Deletes an empty switch, first keeping its expression as a statement when evaluating it may
   * have side effects.
   */
  private static class RemoveSwitchStatementFix implements LocalQuickFix {
    private final boolean myMayHaveSideEffects;

    private RemoveSwitchStatementFix(boolean mayHaveSideEffects) {
      myMayHaveSideEffects = mayHaveSideEffects;
    }

    @NotNull
    @Override
    @Nls(capitalization = Nls.Capitalization.Sentence)
    public String getFamilyName() {
      // The side-effect note is appended so the user sees that the expression will stay behind.
      return JSBundle.message("js.redundant.switch.problems.inspection.empty.remove") +
             (myMayHaveSideEffects ? (" " + JSBundle.message("js.redundant.switch.problems.inspection.side.effects")) : "");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      JSSwitchStatement element = (JSSwitchStatement)descriptor.getPsiElement();
      if (myMayHaveSideEffects) {
        // The expression text plus the file's code-style semicolon is parsed in the context of the
        // switch and inserted before it, so the expression is still evaluated once the switch is
        // gone.
        element.addStatementBefore((JSStatement)
          JSChangeUtil.createStatementFromTextWithContext(
            element.getSwitchExpression().getText() + JSCodeStyleSettings.getSemicolon(element.getContainingFile()), element
          ).getPsi());
      }
      element.delete();
    }
  }

  /**
   * Replaces a switch whose only clause is default with that clause's body, wrapping it in a block
   * when its declarations would clash with names in scope.
   */
  private static class UnwrapSwitchStatementFix implements LocalQuickFix {
    private final boolean myMayHaveSideEffects;

    private UnwrapSwitchStatementFix(boolean mayHaveSideEffects) {
      myMayHaveSideEffects = mayHaveSideEffects;
    }

    @NotNull
    @Override
    @Nls(capitalization = Nls.Capitalization.Sentence)
    public String getFamilyName() {
      return JSBundle.message("js.redundant.switch.problems.inspection.default.unwrap") +
             (myMayHaveSideEffects ? (" " + JSBundle.message("js.redundant.switch.problems.inspection.side.effects")) : "");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The non-strict lookup returns the descriptor element itself when it is the switch.
      JSSwitchStatement switchStatement =
        PsiTreeUtil.getParentOfType(descriptor.getPsiElement(), JSSwitchStatement.class, false);
      assert switchStatement != null;
      // Registration guarantees exactly one clause and that it is the default.
      JSCaseClause clause = switchStatement.getCaseClauses()[0];

      final JSStatement[] statements = clause.getStatements();
      // A body holding nothing or only a break leaves nothing to keep, so the switch is simply
      // deleted.
      boolean empty = statements.length == 0 || (statements.length == 1 && statements[0] instanceof JSBreakStatement);
      // For example, "let x" in the clause and another "let x" in the enclosing function would
      // collide once unwrapped, so the body is copied into a fresh "{}" to keep its own scope.
      JSStatement blockStatement = !empty && hasScopeConflicts(statements, switchStatement)
                                   ? (JSStatement)JSChangeUtil.createStatementFromTextWithContext("{}", clause).getPsi() : null;

      if (blockStatement != null) {
        // The body is copied into the block before any edit, while the clause statements are still
        // attached.
        addStatementsToBlockNoBreak(statements, blockStatement, null);
      }
      if (myMayHaveSideEffects) {
        // Inserted before the switch, so the expression is evaluated before the unwrapped body
        // runs, as it was inside the switch.
        switchStatement.addStatementBefore((JSStatement)
          JSChangeUtil.createStatementFromTextWithContext(
            switchStatement.getSwitchExpression().getText()
            +JSCodeStyleSettings.getSemicolon(switchStatement.getContainingFile())
            , switchStatement
          ).getPsi());
      }
      if (!empty) {
        if (blockStatement != null) {
          switchStatement.replace(blockStatement);
        }
        else {
          // Each statement is inserted after the switch in its parent, in order; the switch is
          // then deleted, leaving the body in its place.
          addStatementsToBlockNoBreak(statements, switchStatement.getParent(), switchStatement);
          switchStatement.delete();
        }
      }
      else {
        switchStatement.delete();
      }
    }

    // true if a block-scoped name declared in the clause is also declared in an enclosing statement range
    private static boolean hasScopeConflicts(JSStatement[] statements, JSSwitchStatement switchStatement) {
      Set<String> names = ContainerUtil.newHashSet();
      for (JSStatement statement : statements) {
        collectAllBlockScopeNames(names, statement);
      }

      Set<String> otherNames = ContainerUtil.newHashSet();
      // Walks outward through every enclosing statements range and collects declared names from
      // each of its statements.
      JSStatementsRange statementsRange = PsiTreeUtil.getParentOfType(switchStatement, JSStatementsRange.class);
      while (statementsRange != null) {
        for (JSSourceElement element : statementsRange.getStatementsInRange()) {
          collectAllBlockScopeNames(otherNames, element);
        }
        statementsRange = PsiTreeUtil.getParentOfType(statementsRange, JSStatementsRange.class);
      }

      // Any name found both in the clause and in an enclosing range counts as a conflict.
      names.retainAll(otherNames);
      return !names.isEmpty();
    }

    // collects names of non-var variables, classes and functions not nested in inner blocks
    private static void collectAllBlockScopeNames(Set<String> names, JSSourceElement statement) {
      // Declarations inside nested block statements already have their own scope, so those
      // subtrees are pruned. var declarations are dropped because var is function-scoped and
      // unaffected by unwrapping.
      SyntaxTraverser.psiTraverser(statement)
        .forceIgnore(Conditions.instanceOf(JSBlockStatement.class))
        .filter(JSVarStatement.class)
        .filter(s -> s.getVarKeyword() != JSVarStatement.VarKeyword.VAR)
        .flatMap(s -> JBIterable.of(s.getVariables()))
        .map(s -> s.getName())
        .addAllTo(names);
      // Class and function declarations are collected with the same pruning, using each element's
      // name.
      SyntaxTraverser.psiTraverser(statement)
        .forceIgnore(Conditions.instanceOf(JSBlockStatement.class))
        .filter(Conditions.instanceOf(JSClass.class, JSFunction.class))
        .traverse()
        .map(s -> ((PsiNamedElement)s).getName())
        .addAllTo(names);
    }
  }

  /**
   * Copies statements in order into the container after initialAnchor, or after the container's
   * first child (the opening brace of a "{}" block) when there is no anchor. It stops at the first
   * break, so [f(), break, g()] copies only f(), and a leading break copies nothing.
   */
  private static void addStatementsToBlockNoBreak(JSStatement[] statements, PsiElement blockStatement, PsiElement initialAnchor) {
    if (statements.length == 0 || statements[0] instanceof JSBreakStatement) return;
    PsiElement element =
      blockStatement.addAfter(statements[0], initialAnchor != null ? initialAnchor : blockStatement.getFirstChild());
    for (int i = 1; i < statements.length; i++) {
      if (statements[i] instanceof JSBreakStatement) break;
      // Each copy becomes the anchor for the next one, which keeps the original statement order.
      element = blockStatement.addAfter(statements[i], element);
    }
  }

  /**
   * Turns a single case, optionally with one default, into an if statement with a strict equality
   * test and an optional else.
   */
  private static class ReplaceWithIfStatement implements LocalQuickFix {

    @NotNull
    @Override
    @Nls(capitalization = Nls.Capitalization.Sentence)
    public String getFamilyName() {
      return JSBundle.message("js.redundant.switch.problems.inspection.single.replace");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      JSSwitchStatement switchStatement =
        PsiTreeUtil.getParentOfType(descriptor.getPsiElement(), JSSwitchStatement.class, false);
      assert switchStatement != null;
      JSCaseClause[] clauses = switchStatement.getCaseClauses();
      // One clause means the case itself. With two, the default may be either first or second, as
      // allowed by isCaseDefaultWithProperExits.
      JSCaseClause nonDefaultClause = clauses.length == 1 ? clauses[0]
                                                          : clauses[0].isDefault() ? clauses[1] : clauses[0];
      assert nonDefaultClause != null;
      JSCaseClause defaultClause = clauses.length == 1 ? null
                                                       : clauses[0].isDefault() ? clauses[0] : clauses[1];
      JSExpression caseExpression = nonDefaultClause.getCaseExpression();
      JSExpression expression = switchStatement.getSwitchExpression();
      assert expression != null;
      assert caseExpression != null;

      // For example, "switch (a || b) { case 1: f(); break; default: g(); }" builds "if ((a || b)
      // === 1) {}else {}", then fills the two blocks.
      String text = "if (" + operandText(expression) +
                    " === " +
                    operandText(caseExpression) +
                    ") {}";
      if (defaultClause != null) text += "else {}";
      JSIfStatement ifStatement = (JSIfStatement)JSChangeUtil.createStatementFromTextWithContext(text, switchStatement).getPsi();
      JSStatement then = ifStatement.getThen();
      assert then != null;
      // The trailing break of each clause is dropped by the copy, which is correct because an if
      // branch needs no exit.
      addStatementsToBlockNoBreak(nonDefaultClause.getStatements(), then, null);
      if (defaultClause != null) {
        final JSStatement anElse = ifStatement.getElse();
        assert anElse != null;
        addStatementsToBlockNoBreak(defaultClause.getStatements(), anElse, null);
      }
      // The new if statement is created in the context of the switch and takes its place in the
      // tree.
      switchStatement.replace(ifStatement);
    }

    /** The operand's text, in parentheses where it may bind looser than "===" (a || b, a ? b : c, a = b). */
    private static String operandText(JSExpression operand) {
      // Only binary and conditional expressions are wrapped; other operands are used as written.
      return operand instanceof JSBinaryExpression || operand instanceof JSConditionalExpression
             ? "(" + operand.getText() + ")" : operand.getText();
    }
  }
}
