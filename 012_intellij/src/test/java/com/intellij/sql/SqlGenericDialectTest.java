package com.intellij.sql;

import backend.start.Start;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.dialects.SqlDialectMappings;
import com.intellij.sql.dialects.generic.GenericSqlDialect;
import com.intellij.sql.psi.SqlColumnDefinition;
import com.intellij.sql.psi.SqlCreateTableStatement;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlQueryExpression;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.SqlWithClause;
import com.intellij.sql.psi.impl.SqlDmlStatementImpl;
import com.intellij.testFramework.LightVirtualFile;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The generic SQL dialect: .sql files parse with it by default, its tree, its errors, and names
 * resolving to what the file defines.
 */
class SqlGenericDialectTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() {
    project = Start.boot(dir);
  }

  private static SqlFile parse(String code) {
    PsiFile file = PsiManager.getInstance(project).findFile(new LightVirtualFile("code.sql", SqlFileType.INSTANCE, code));
    assertTrue(file instanceof SqlFile, String.valueOf(file));
    return (SqlFile)file;
  }

  private static String tree(PsiFile file, List<String> errors) {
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

  private static String cleanTree(SqlFile file) {
    List<String> errors = new ArrayList<>();
    String tree = tree(file, errors);
    assertEquals(List.of(), errors, tree);
    return tree;
  }

  @Test
  void sqlFileIsGenericByDefault() {
    SqlFile file = parse("select 1;");
    assertSame(GenericSqlDialect.INSTANCE, file.getLanguage());
    assertSame(GenericSqlDialect.INSTANCE, SqlDialectMappings.getDefaultSqlDialect());
  }

  @Test
  void queriesParse() {
    String tree = cleanTree(parse(
      "select a, t.b as x, count(*) from s.t as t left join u on t.a = u.a where a between 1 and 10 and b like 'x%' group by a having count(*) > 1 order by 1 desc;\n" +
      "with w (c) as (select 1) select c from w union all select 2 order by c fetch first 5 rows only;\n" +
      "select case when a is null then 0 else cast(a as integer) end, current_date from t where exists (select 1 from u) and a in (1, 2, 3);\n" +
      "values (1, 'a'), (2, 'b');"));
    assertTrue(tree.contains("SQL_SELECT_STATEMENT"), tree);
    assertTrue(tree.contains("SQL_JOIN_EXPRESSION"), tree);
    assertTrue(tree.contains("SQL_WITH_QUERY_EXPRESSION"), tree);
    assertTrue(tree.contains("SQL_UNION_EXPRESSION"), tree);
    assertTrue(tree.contains("SQL_CASE_EXPRESSION"), tree);
    assertTrue(tree.contains("SQL_TYPE_CAST_EXPRESSION"), tree);
    assertTrue(tree.contains("SQL_VALUES_EXPRESSION"), tree);
  }

  @Test
  void statementsParse() {
    cleanTree(parse(
      "create table t (a int primary key, b varchar(10) not null default 'x', c numeric(10, 2), constraint fk foreign key (b) references u (b) on delete cascade);\n" +
      "create view v (p, q) as select a, b from t;\n" +
      "create unique index i on t (a, b desc);\n" +
      "insert into t (a, b) values (1, 'one');\n" +
      "update t set b = 'two', c = c + 1 where a = 1;\n" +
      "delete from t where a = 2;\n" +
      "alter table t add column d date, drop column c;\n" +
      "drop table if exists t cascade;\n" +
      "create function f(x integer) returns integer language sql as 'select x';\n" +
      "commit;"));
  }

  @Test
  void selectOptionsAreNoResultColumns() {
    SqlFile file = parse("create table t (a int, b int);\nselect distinct on (a) a, b from t;");
    SqlQueryExpression query = PsiTreeUtil.findChildOfType(file, SqlQueryExpression.class);
    assertEquals(2, ((SqlTableType)query.getSqlType()).getColumnCount());
    assertEquals("DISTINCT ON", query.getSelectClause().getOptions().get(0).getOptionName().toUpperCase());
  }

  @Test
  void errorsAreReported() {
    List<String> errors = new ArrayList<>();
    tree(parse("select from where;\ncreate table (a int;\nfoo bar;"), errors);
    assertFalse(errors.isEmpty());
    assertTrue(errors.stream().anyMatch(e -> e.contains("statement expected")), errors.toString());
  }

  @Test
  void namesResolveToDefinitionsOfTheFile() {
    SqlFile file = parse("create table person (id int, name varchar(20));\nselect p.name, id from person p where id > 0;");
    SqlCreateTableStatement table = PsiTreeUtil.findChildOfType(file, SqlCreateTableStatement.class);
    assertNotNull(table);
    List<SqlReferenceExpression> refs = new ArrayList<>(PsiTreeUtil.findChildrenOfType(file.getLastChild().getPrevSibling() == null ? file : file, SqlReferenceExpression.class));
    SqlReferenceExpression personRef = refs.stream().filter(r -> "person".equals(r.getName()) && r.getParent() != table).findFirst().orElseThrow();
    assertSame(table, personRef.resolve(), "person");
    SqlReferenceExpression nameRef = refs.stream().filter(r -> "name".equals(r.getName()) && PsiTreeUtil.getParentOfType(r, SqlQueryExpression.class) != null).findFirst().orElseThrow();
    PsiElement name = nameRef.resolve();
    assertTrue(name instanceof SqlColumnDefinition, String.valueOf(name));
    assertEquals("name", ((SqlColumnDefinition)name).getName());
    SqlReferenceExpression idRef = refs.stream().filter(r -> "id".equals(r.getName()) && PsiTreeUtil.getParentOfType(r, SqlQueryExpression.class) != null).findFirst().orElseThrow();
    assertTrue(idRef.resolve() instanceof SqlColumnDefinition, String.valueOf(idRef.resolve()));
    SqlQueryExpression query = PsiTreeUtil.findChildOfType(file, SqlQueryExpression.class);
    SqlType type = query.getSqlType();
    assertTrue(type instanceof SqlTableType, String.valueOf(type));
    assertEquals(2, ((SqlTableType)type).getColumnCount());
  }

  // WHERE and ORDER BY see the FROM clause's columns; the aliases of joined tables and their columns resolve
  @Test
  void columnsOfWhereOrderByAndJoinedAliasesResolve() {
    SqlFile file = parse("create table pets (id int, nick text); create table visits (pet_id int, day date);\n" +
                         "select nick from pets where id = 1 order by id;\n" +
                         "select p.nick, v.day from pets p join visits v on v.pet_id = p.id;");
    List<String> targets = new ArrayList<>();
    for (SqlReferenceExpression ref : PsiTreeUtil.findChildrenOfType(file, SqlReferenceExpression.class)) {
      PsiElement target = ref.resolve();
      targets.add(ref.getText() + " -> " + (target == null ? "unresolved" : target.getText()));
    }
    assertTrue(targets.containsAll(List.of("id -> id int", "p -> pets p", "p.nick -> nick text", "v.pet_id -> pet_id int")), targets.toString());
    assertTrue(targets.stream().noneMatch(t -> t.endsWith("unresolved")), targets.toString());
  }

  // a WITH clause before INSERT belongs to the INSERT statement
  @Test
  void withClauseBeforeInsertIsPartOfTheStatement() {
    SqlFile file = parse("with w (c) as (select 1) insert into t (a) select c from w;");
    String tree = cleanTree(file);
    assertTrue(PsiTreeUtil.findChildOfType(file, SqlWithClause.class).getParent() instanceof SqlDmlStatementImpl, tree);
  }

  // EXPLAIN ANALYZE explains the query that follows it
  @Test
  void explainAnalyzeParsesTheQuery() {
    String tree = cleanTree(parse("explain analyze select a from t;"));
    assertTrue(tree.contains("SQL_EXPLAIN_STATEMENT") && tree.contains("SQL_SELECT_STATEMENT"), tree);
  }

  // the column names of an INSERT column list and of an UPDATE's SET resolve to the target table's columns
  @Test
  void columnsOfInsertAndUpdateResolveToTheTarget() {
    SqlFile file = parse("create table t (a int, b int);\ninsert into t (a, b) values (1, 2);\nupdate t set b = 3;");
    for (SqlReferenceExpression ref : PsiTreeUtil.findChildrenOfType(file, SqlReferenceExpression.class)) {
      if (!ref.getText().equals("t")) assertTrue(ref.resolve() instanceof SqlColumnDefinition, ref.getText() + " in " + ref.getParent().getText());
    }
  }
}
