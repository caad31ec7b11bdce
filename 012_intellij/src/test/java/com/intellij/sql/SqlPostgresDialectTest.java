package com.intellij.sql;

import backend.start.Start;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.sql.dialects.greenplum.GPlumDialect;
import com.intellij.sql.dialects.postgres.PostgresDialect;
import com.intellij.sql.dialects.postgres.PostgresInjectionIdentifyingLexer;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlTokenType;
import com.intellij.testFramework.LightVirtualFile;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The PostgreSQL dialect (and Greenplum's over it): its lexer (dollar quotes, E'' strings, nested comments, JSON operators,
 * positional parameters) and its statements over the common ones.
 */
class SqlPostgresDialectTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() {
    project = Start.boot(dir);
  }

  /**
   * Parses the code straight as PostgreSQL through the light file's language, and asserts the file
   * got it.
   */
  private static String tree(String code, List<String> errors) {
    PsiFile file = PsiManager.getInstance(project).findFile(new LightVirtualFile("code.sql", PostgresDialect.INSTANCE, code));
    assertTrue(file instanceof SqlFile, String.valueOf(file));
    assertSame(PostgresDialect.INSTANCE, file.getLanguage());
    StringBuilder text = new StringBuilder();
    append(file, "", text, errors);
    return text.toString();
  }

  private static void append(PsiElement element, String indent, StringBuilder text, List<String> errors) {
    if (element instanceof PsiErrorElement) errors.add(((PsiErrorElement)element).getErrorDescription());
    text.append(indent).append(element);
    if (element.getNode() instanceof LeafElement) text.append(" '").append(element.getText()).append("'");
    text.append('\n');
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) append(child, indent + " ", text, errors);
  }

  @Test
  void postgresStatementsParse() {
    List<String> errors = new ArrayList<>();
    // In this text, E'it\'s' escapes the quote inside the E string. The \d line is a psql meta
    // command with no semicolon.
    String tree = tree(
      "/* a /* nested */ comment */\n" +
      "select data -> 'a' ->> 'b', data #> '{x,y}', tags @> array['x'], id::text, E'it\\'s' from t where name ~* 'x' and id = $1;\n" +
      "create or replace function add(a integer, b integer) returns integer as $$ select a + b $$ language sql;\n" +
      "do $body$ begin raise notice 'hi'; end $body$;\n" +
      "insert into t (id) values (1) on conflict (id) do update set name = excluded.name returning id;\n" +
      "prepare q (int) as select * from t where id = $1;\n" +
      "vacuum analyze t;\n" +
      "\\d t\n" +
      "select 1;", errors);
    assertEquals(List.of(), errors, tree);
    assertTrue(tree.contains("SQL_DO_STATEMENT"), tree);
    assertTrue(tree.contains("SQL_CUSTOM_QUOTED_STRING_TOKEN"), tree);
    assertTrue(tree.contains("PG_PSQL_META_COMMAND"), tree);
    assertTrue(tree.contains("SQL_CREATE_PREPARED_STATEMENT"), tree);
    assertTrue(tree.contains("PG_OP_CUSTOM"), tree);
  }

  @Test
  void postgresErrorsAreReported() {
    List<String> errors = new ArrayList<>();
    // Only checks that errors are reported, not which ones.
    tree("select from t where;\ncreate table (", errors);
    assertFalse(errors.isEmpty());
  }

  @Test
  void injectionLexerMarksBodiesByTheirLanguage() {
    // The lexer runs on its own, outside any file. A dollar-quoted body comes out as one injection
    // mark carrying its language id.
    PostgresInjectionIdentifyingLexer lexer = new PostgresInjectionIdentifyingLexer();
    lexer.start("create function f(x int) returns int language 'plpythonu' as $$ return x $$;\n" +
                "create function g() returns int as $q$ select 1 $q$ language sql;\n" +
                "do $$ begin null; end $$;");
    List<String> marks = new ArrayList<>();
    // A null token type means the end of the input.
    for (; lexer.getTokenType() != null; lexer.advance()) {
      if (lexer.getTokenType() instanceof SqlTokenType.SqlInjectionMark) {
        marks.add(((SqlTokenType.SqlInjectionMark)lexer.getTokenType()).getLanguageId() + ":" + lexer.getTokenText());
      }
    }
    // A mark's text starts after the space that follows the opening dollar quote and keeps the
    // space before the closing one, for example "return x ". The DO body has no LANGUAGE clause
    // and is marked pgsql. For g, the language named after the body still applies.
    assertEquals(List.of("pythonu: return x ", "sql: select 1 ", "pgsql: begin null; end "), marks);
  }

  @Test
  void greenplumParsesWithItsOwnTreeClasses() {
    // An element's toString gives its class and its element type. That is what lets the dump show
    // that Greenplum uses its own classes for the common types.
    PsiFile file = PsiManager.getInstance(project).findFile(new LightVirtualFile("gp.sql", GPlumDialect.INSTANCE,
      "create table sales (id int, amount numeric(10,2)) distributed by (id);\n" +
      "create function add(a int, b int) returns int as $$ select a + b $$ language sql;\n" +
      "select sum(amount) from sales;"));
    assertSame(GPlumDialect.INSTANCE, file.getLanguage());
    List<String> errors = new ArrayList<>();
    StringBuilder text = new StringBuilder();
    append(file, "", text, errors);
    String tree = text.toString();
    assertEquals(List.of(), errors, tree);
    assertTrue(tree.contains("GPlumCreateTableStatement(SQL_CREATE_TABLE_STATEMENT)") &&
               tree.contains("GPlumCreateFunctionStatement(SQL_CREATE_FUNCTION_STATEMENT)") &&
               tree.contains("PgParameterDefinitionImpl(SQL_PARAMETER_DEFINITION)"), tree);
  }
}
