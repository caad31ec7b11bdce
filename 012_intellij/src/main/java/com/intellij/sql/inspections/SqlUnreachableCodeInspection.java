package com.intellij.sql.inspections;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.sql.dialects.SqlLanguageDialectEx;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Unreachable code in routine bodies: the checks of {@link SqlUnreachableCodeInspectionCreateAnnotationVisitorClosure}, in every dialect.
 */
public class SqlUnreachableCodeInspection extends SqlInspectionBase {
  /**
   * A visitor is always returned, so every dialect gets checked. The base registers each problem
   * added to result with the holder as it comes.
   */
  @Override
  protected SqlAnnotationVisitor createAnnotationVisitor(@NotNull SqlLanguageDialectEx dialect,
                                                         @NotNull InspectionManager manager,
                                                         @NotNull List<ProblemDescriptor> result,
                                                         boolean onTheFly) {
    return new SqlUnreachableCodeInspectionCreateAnnotationVisitorClosure(onTheFly, manager, dialect, result, manager, dialect, result);
  }
}
