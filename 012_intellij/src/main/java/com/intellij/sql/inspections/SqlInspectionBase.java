package com.intellij.sql.inspections;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlVisitor;
import com.intellij.sql.psi.impl.SqlImplUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base of the SQL inspections: each makes a visitor for the file's dialect (none where the
 * inspection does not apply to it), which is handed every element of the file and adds the
 * problems it finds.
 */
public abstract class SqlInspectionBase extends LocalInspectionTool {
  /**
   * The visitor for files of the dialect that adds its problems to result, or null when the
   * inspection has nothing to check in that dialect.
   */
  protected abstract @Nullable SqlAnnotationVisitor createAnnotationVisitor(@NotNull SqlLanguageDialectEx dialect,
                                                                           @NotNull InspectionManager manager,
                                                                           @NotNull List<ProblemDescriptor> result,
                                                                           boolean onTheFly);

  @Override
  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly) {
    // A holder without a file, or a file with no SQL dialect, leaves dialect null, which leads to
    // the empty visitor below.
    SqlLanguageDialectEx dialect = holder.getFile() == null ? null : SqlImplUtil.getSqlDialectSafe(holder.getFile());
    // Falls back to the project's manager when the holder has none.
    InspectionManager manager = holder.getManager() != null ? holder.getManager() : InspectionManager.getInstance(holder.getProject());
    // The problems go to the holder as the visitor adds them.
    List<ProblemDescriptor> result = new ArrayList<>() {
      @Override
      public boolean add(ProblemDescriptor descriptor) {
        // Registering comes before storing, so each problem reaches the holder at once; the list
        // still keeps the descriptor.
        holder.registerProblem(descriptor);
        return super.add(descriptor);
      }
    };
    SqlAnnotationVisitor visitor = dialect == null ? null : createAnnotationVisitor(dialect, manager, result, isOnTheFly);
    // An empty visitor reports nothing, so a file this inspection cannot check gets no problems
    // rather than a null visitor.
    return visitor != null ? visitor : new PsiElementVisitor() {
    };
  }

  /**
   * A visitor of SQL elements that reports problems through {@link #addDescriptor}.
   */
  public static class SqlAnnotationVisitor extends SqlVisitor {
    protected final InspectionManager myManager;
    protected final SqlLanguageDialect myDialect;
    /**
     * Kept raw so that any collection may be passed; addDescriptor adds without a type check.
     */
    @SuppressWarnings("rawtypes") private final Collection myProblems;

    public SqlAnnotationVisitor(@NotNull InspectionManager manager, @NotNull SqlLanguageDialect dialect, @SuppressWarnings("rawtypes") @NotNull Collection problems) {
      myManager = manager;
      myDialect = dialect;
      myProblems = problems;
    }

    @SuppressWarnings("unchecked")
    protected void addDescriptor(@NotNull ProblemDescriptor descriptor) {
      myProblems.add(descriptor);
    }

    /**
     * Ignores the element: elements a subclass does not handle add no problems, and children are
     * not visited from here.
     */
    @Override
    public void visitElement(@NotNull PsiElement element) {
    }
  }
}
