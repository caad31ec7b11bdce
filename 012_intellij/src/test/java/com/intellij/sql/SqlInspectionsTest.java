package com.intellij.sql;

import backend.start.Start;
import com.intellij.codeInspection.InspectionEngine;
import com.intellij.codeInspection.LocalInspectionEP;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.sql.dialects.generic.GenericSqlDialect;
import com.intellij.sql.dialects.mssql.MssqlDialect;
import com.intellij.sql.dialects.postgres.PostgresDialect;
import com.intellij.testFramework.LightVirtualFile;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The SQL inspections as the host runs them on a file (those registered for SQL): each problem's
 * inspection, text and element.
 */
class SqlInspectionsTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() {
    project = Start.boot(dir);
  }

  /**
   * Runs every inspection registered for the file's language, in registration order. Each problem
   * becomes "short name: description template on element text", so the expected lists depend on
   * that order.
   */
  private static List<String> problems(com.intellij.lang.Language dialect, String code) {
    // The dialect is given as the light file's language, so no dialect mapping is needed.
    PsiFile file = PsiManager.getInstance(project).findFile(new LightVirtualFile("code.sql", dialect, code));
    List<String> result = new ArrayList<>();
    for (LocalInspectionEP ep : InspectionEngine.inspectionsFor(file.getLanguage())) {
      for (ProblemDescriptor p : InspectionEngine.inspect(file, ep)) {
        result.add(InspectionEngine.getShortName(ep) + ": " + p.getDescriptionTemplate() + " on " + p.getPsiElement().getText());
      }
    }
    return result;
  }

  @Test
  void unreachableCodeAndPositionalArguments() {
    // Only the positional argument 1 is reported; b => 2 is already named.
    assertEquals(List.of("SqlUnreachableCode: Unreachable code on select 1",
                         "SqlNamedArguments: Named argument should be used on 1"),
                 problems(GenericSqlDialect.INSTANCE, "create procedure p() begin return; select 1; end;\nselect f(1, b => 2);"));
  }

  @Test
  void cursorFetchedBeforeOpen() {
    assertEquals(List.of("SqlIllegalCursorState: Cursor might not have been open on c"),
                 problems(GenericSqlDialect.INSTANCE, "create procedure p() begin declare c cursor for select 1; fetch c; end;"));
  }

  @Test
  void dblinkWithoutTypedAliasesInPostgres() {
    // The first call has a typed alias list, t(a int). Only the second, bare call is reported.
    assertEquals(List.of("PgSelectFromProcedure: The function call must have a typed alias definition on dblink(c => 'x')"),
                 problems(PostgresDialect.INSTANCE, "select * from dblink(c => 'x') as t(a int);\nselect * from dblink(c => 'x');"));
  }

  @Test
  void sqlServerTriggersAndIsnull() {
    List<String> problems = problems(MssqlDialect.INSTANCE, "select isnull(cast('a' as varchar(1)), cast('longer' as varchar(10)));\n" +
                                                            "create trigger tr on t after insert as select * from deleted;");
    // Named-argument reports are removed, so the assertion covers only the SQL Server inspections
    // whatever that check finds.
    problems.removeIf(p -> p.startsWith("SqlNamedArguments"));
    assertEquals(List.of("MssqlBuiltin: Second argument of ISNULL() is implicitly truncated on isnull(cast('a' as varchar(1)), cast('longer' as varchar(10)))",
                         "MssqlTrigger: deleted always will be empty. on deleted"), problems);
  }
}
