/*
 * Checks PostgreSQL queries that select from a function call in a FROM clause, whether bare or
 * aliased with AS. It reports when the call needs typed column aliases but has none, when an alias
 * lacks a type it needs, and when an alias has a type it must not have. A per-dialect visitor
 * finds each function call and its column aliases. The static rule decides whether a call needs
 * typed aliases by looking at its name and the resolved routine's parameters and return type. Two
 * quick fixes insert or delete the alias type.
 */
package com.intellij.sql.dialects.postgres.inspections;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFixBase;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.DasUtil;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilBase;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.inspections.SqlInspectionBase;
import com.intellij.sql.psi.SqlAsExpression;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlExplicitTableExpression;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlFromClause;
import com.intellij.sql.psi.SqlFunctionCallExpression;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlTypeElement;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PgSelectFromProcedureInspection extends SqlInspectionBase {
  @Override
  protected SqlInspectionBase.SqlAnnotationVisitor createAnnotationVisitor(@NotNull SqlLanguageDialectEx dialect,
                                                                           @NotNull InspectionManager manager,
                                                                           @NotNull List<ProblemDescriptor> result,
                                                                           boolean onTheFly) {
    // Non-Postgres dialects get no visitor.
    if (!dialect.getDbms().isPostgres()) return null;
    return new SqlInspectionBase.SqlAnnotationVisitor(manager, dialect, result) {
      @Override
      public void visitSqlAsExpression(SqlAsExpression o) {
        // An AS expression supplies both the selected expression and its column alias list, so
        // aliases are checked against the call they name.
        processExpression(o.getExpression(), o.getColumnAliasList());
      }

      @Override
      public void visitSqlFromClause(SqlFromClause o) {
        super.visitSqlFromClause(o);
        SqlExpression expression = o.getFromExpression();
        // A FROM item reached here has no column aliases, so a call that needs typed aliases is
        // reported as missing them.
        processExpression(expression, Collections.emptyList());
      }

      private void processExpression(SqlExpression expression, List<? extends SqlDefinition> aliases) {
        if (expression instanceof SqlFunctionCallExpression) {
          processFunctionCall((SqlFunctionCallExpression)expression, aliases);
        }
        else if (expression instanceof SqlExplicitTableExpression) {
          // A function used as a table is wrapped in an explicit table expression; only its first
          // direct function-call child is checked.
          SqlFunctionCallExpression function = PsiTreeUtil.getChildOfType(expression, SqlFunctionCallExpression.class);
          if (function != null) {
            processFunctionCall(function, aliases);
          }
        }
      }

      private void processFunctionCall(SqlFunctionCallExpression functionCall, List<? extends SqlDefinition> aliases) {
        boolean needTypedAliasDefinition = needTypedAliasDefinition(functionCall);

        // With no aliases at all, the whole call is flagged once and no per-alias checks run.
        if (needTypedAliasDefinition && aliases.isEmpty()) {
          addDescriptor(myManager.createProblemDescriptor(functionCall, "The function call must have a typed alias definition",
                                                          (LocalQuickFixBase)null, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, onTheFly));
          return;
        }

        for (SqlDefinition alias : aliases) {
          // Only column aliases carry types; other alias kinds, such as a table alias, are
          // skipped.
          if (alias.getKind() != ObjectKind.COLUMN) continue;

          SqlTypeElement type = PsiTreeUtil.getChildOfType(alias, SqlTypeElement.class);
          // A required type is missing, for example "AS t(a, b)" on a record-returning call; the
          // fix inserts a default type.
          if (needTypedAliasDefinition && type == null) {
            addDescriptor(myManager.createProblemDescriptor(alias, "The alias must have a type",
                                                            new MyAddTypeQuickFix("Add type element", "SQL"),
                                                            ProblemHighlightType.GENERIC_ERROR_OR_WARNING, onTheFly));
          }

          // A type is present but the call's columns are already known, so the fix removes it.
          if (!needTypedAliasDefinition && type != null) {
            addDescriptor(myManager.createProblemDescriptor(alias, "The alias can not have a type",
                                                            new MyRemoveTypeQuickFix("Remove type element", "SQL"),
                                                            ProblemHighlightType.GENERIC_ERROR_OR_WARNING, onTheFly));
          }
        }
      }
    };
  }

  /**
   * Returns true for any call named dblink, ignoring case, without resolving it. Otherwise the
   * name must resolve to a routine. The routine must have no OUT or INOUT parameter, and its
   * return type must be "record". For example, f(a int) returning record gives true, but f(a int,
   * OUT b int) returning record gives false because the parameter loop returns first.
   */
  private static boolean needTypedAliasDefinition(@NotNull SqlFunctionCallExpression functionCall) {
    SqlReferenceExpression nameElement = functionCall.getNameElement();
    if (nameElement == null) return false;
    if (StringUtil.equalsIgnoreCase(nameElement.getName(), "dblink")) return true;

    PsiElement resolve = nameElement.resolve();
    if (!(resolve instanceof DasRoutine)) return false;

    DasRoutine routine = (DasRoutine)resolve;
    for (DasArgument info : DasUtil.getParameters(routine)) {
      DasArgument.Direction type = info.getArgumentDirection();
      if (type == DasArgument.Direction.OUT || type == DasArgument.Direction.INOUT) return false;
    }

    DasArgument retArg = routine.getReturnArgument();
    // A missing return argument or data type leaves the spec null, which never equals "record", so
    // the result is false.
    DataType type = retArg == null ? null : retArg.getDataType();
    String sqlType = type != null ? type.getSpecification() : null;
    if (StringUtil.equalsIgnoreCase("record", sqlType)) return true;

    return false;
  }

  /**
   * Inserts a placeholder type after the alias name and selects it so the user can type over it.
   * For example, a name ending at offset 10 becomes "name int", with the caret at 11 and the
   * selection covering 11 to 14.
   */
  private static class MyAddTypeQuickFix extends LocalQuickFixBase {
    protected MyAddTypeQuickFix(@NotNull String name, @NotNull String familyName) {
      super(name, familyName);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement alias = descriptor.getPsiElement();
      if (alias instanceof SqlDefinition) {
        SqlNameElement name = ((SqlDefinition)alias).getNameElement();
        PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
        PsiFile file = alias.getContainingFile();
        Document document = documentManager.getDocument(file);
        if (name != null && document != null) {
          int offset = name.getTextRange().getEndOffset();
          String defaultType = "int";
          document.insertString(offset, " " + defaultType);
          // Committing brings the PSI tree up to date with the edited document before the editor
          // is touched.
          documentManager.commitDocument(document);
          Editor editor = PsiUtilBase.findEditor(file);
          if (editor != null) {
            // Skips the inserted space so the caret and selection cover only the type text.
            int startOffset = offset + 1;
            editor.getCaretModel().moveToOffset(startOffset);
            editor.getScrollingModel().scrollToCaret(ScrollType.RELATIVE);
            editor.getSelectionModel().setSelection(startOffset, startOffset + defaultType.length());
          }
        }
      }
    }
  }

  /**
   * Deletes the first type element directly under the alias, leaving the alias name in place.
   */
  private static class MyRemoveTypeQuickFix extends LocalQuickFixBase {
    protected MyRemoveTypeQuickFix(@NotNull String name, @NotNull String familyName) {
      super(name, familyName);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement alias = descriptor.getPsiElement();
      if (alias instanceof SqlDefinition) {
        SqlTypeElement type = PsiTreeUtil.getChildOfType(alias, SqlTypeElement.class);
        if (type != null) {
          type.delete();
        }
      }
    }
  }
}
