/*
 * Warns when a name declared in one case clause of a switch is used in a different clause of the
 * same switch. The switch visitor first collects, for each clause, the variables it declares. It
 * then collects the unqualified names each clause references and removes that clause's own
 * declarations. Each remaining name that some clause declares is reported once, at its
 * declaration. An option excludes function-scoped declarations from the check.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ui.SingleCheckboxOptionsPanel;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSSwitchVariableDeclarationIssueInspection extends JSInspection {

  /**
   * Bound to the options checkbox by its field name string, so renaming it breaks the panel
   * binding.
   */
  public boolean ignoreNonBlockScope = false;

  @Nullable
  public JComponent createOptionsPanel() {
    return new SingleCheckboxOptionsPanel(
      JSBundle.message("js.variable.problems.ignore.desc"),
      this, "ignoreNonBlockScope");
  }

  @NotNull
  @Override
  protected PsiElementVisitor createVisitor(@NotNull ProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    JSElementVisitor visitor = new JSElementVisitor() {
      @Override
      public void visitJSSwitchStatement(JSSwitchStatement node) {
        // Keeps the last variable seen for each name across all clauses; removing an entry after
        // reporting it keeps each name to one report per switch.
        Map<String, JSVariable> variableMap = ContainerUtil.newHashMap();
        MultiMap<JSCaseClause, String> declaredVars = MultiMap.createSet();
        for (JSCaseClause clause : node.getCaseClauses()) {
          List<JSVariable> variables = collectDeclaredVars(clause, node);
          for (JSVariable variable : variables) {
            variableMap.put(variable.getName(), variable);
          }
          declaredVars.put(clause, ContainerUtil.map(variables, v -> v.getName()));
        }

        for (JSCaseClause clause : node.getCaseClauses()) {
          Set<String> usedNames = collectUsedNames(clause);
          // Names the clause declares itself are not cross-clause uses.
          usedNames.removeAll(declaredVars.get(clause));
          if (usedNames.isEmpty()) continue;
          for (String name : usedNames) {
            JSVariable variable = variableMap.get(name);
            if (variable != null) {
              variableMap.remove(name);
              PsiElement nameIdentifier = variable.getNameIdentifier();
              assert nameIdentifier != null;
              // Finds a clause whose declared names include this one, for use in the message text.
              JSCaseClause clauseWhereDeclared = declaredVars.entrySet().stream().filter(e -> e.getValue().contains(name)).map(e -> e.getKey()).findFirst().orElse(null);
              String desc = JSBundle.message("js.variable.problems.inspection.desc", name, getDesc(clauseWhereDeclared), getDesc(clause));
              // Block-scoped declarations get an extra note about a reference error.
              if (variable.hasBlockScope()) desc += (". " + JSBundle.message("js.variable.problems.inspection.desc.ref.error"));
              holder.registerProblem(nameIdentifier, desc);
            }
          }
        }
      }

      private String getDesc(@Nullable JSCaseClause declared) {
        if (declared == null) return "???"; // TODO form exact message
        if (declared.isDefault()) return "default";
        JSExpression expression = declared.getCaseExpression();
        return expression == null ? "???" : "case " + expression.getText();
      }

      // Walks every nested statement and keeps only unqualified references, so "obj.x" does not
      // count as a use of "x".
      private Set<String> collectUsedNames(JSCaseClause clause) {
        Set<String> set = ContainerUtil.newHashSet();
        for (JSStatement statement : clause.getStatements()) {
          SyntaxTraverser.psiTraverser(statement).filter(JSReferenceExpression.class)
            .filter(e -> e.getQualifier() == null)
            .map(e -> e.getReferenceName())
            .forEach(set::add);
        }
        return set;
      }

      // Function-scoped variables count unless ignoreNonBlockScope is set; block-scoped ones count
      // only when their declaration scope is the switch itself, so a "let" inside a nested block
      // of the clause is skipped.
      private List<JSVariable> collectDeclaredVars(JSCaseClause clause, JSSwitchStatement switchStatement) {
        List<JSVariable> allVars = ContainerUtil.newArrayList();
        for (JSStatement statement : clause.getStatements()) {
          List<JSVariable> variables = SyntaxTraverser.psiTraverser(statement).filter(JSVariable.class).toList();
          for (JSVariable variable : variables) {
            if (!variable.hasBlockScope()) {
              if (!ignoreNonBlockScope) {
                allVars.add(variable);
              }
              continue;
            }
            PsiElement declarationScope = variable.getDeclarationScope();
            if (declarationScope == switchStatement) {
              allVars.add(variable);
            }
          }
        }
        return allVars;
      }
    };
    return visitor;
  }
}
