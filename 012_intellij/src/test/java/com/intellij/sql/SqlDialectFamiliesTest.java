package com.intellij.sql;

import backend.start.Start;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.sql.dialects.h2.H2Dialect;
import com.intellij.sql.dialects.hsql.HsqlDialect;
import com.intellij.sql.dialects.mariadb.MariaDialect;
import com.intellij.sql.dialects.mssql.MssqlDialect;
import com.intellij.sql.dialects.mysql.MysqlDialect;
import com.intellij.sql.dialects.sybase.SybaseDialect;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The dialects besides PostgreSQL, by family, each file's dialect chosen by the project's mapping
 * (.idea/sqldialects.xml): MySQL and MariaDB (backquotes, "#" comments, variables, SHOW, RENAME
 * TABLE, LOAD DATA), H2 and HSQLDB ("//" comments, NEXT VALUE FOR), SQL Server and Sybase ASE (batches split on GO).
 */
class SqlDialectFamiliesTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws Exception {
    Files.createDirectories(dir.resolve(".idea"));
    Files.writeString(dir.resolve(".idea/sqldialects.xml"),
                      "<project version=\"4\">\n  <component name=\"SqlDialectMappings\">\n" +
                      "    <file url=\"file://$PROJECT_DIR$/my.sql\" dialect=\"MySQL\"/>\n" +
                      "    <file url=\"file://$PROJECT_DIR$/maria.sql\" dialect=\"MariaDB\"/>\n" +
                      "    <file url=\"file://$PROJECT_DIR$/h2.sql\" dialect=\"H2\"/>\n" +
                      "    <file url=\"file://$PROJECT_DIR$/hsql.sql\" dialect=\"HSQLDB\"/>\n" +
                      "    <file url=\"file://$PROJECT_DIR$/tsql.sql\" dialect=\"TSQL\"/>\n" +
                      "    <file url=\"file://$PROJECT_DIR$/go.sql\" dialect=\"TSQL\"/>\n" +
                      "    <file url=\"file://$PROJECT_DIR$/ase.sql\" dialect=\"Sybase\"/>\n" +
                      "  </component>\n</project>\n");
    String mysql = "# a MySQL script\n" +
                   "create table `order items` (id int unsigned not null auto_increment primary key, name varchar(20) default \"none\") engine=InnoDB;\n" +
                   "select `id`, name from `order items` where name like 'it\\'s%' and @limit > 0 limit 10;\n" +
                   "show tables;\n" +
                   "rename table `order items` to items;\n" +
                   "load data infile '/tmp/x.csv' into table items;\n";
    Files.writeString(dir.resolve("my.sql"), mysql);
    Files.writeString(dir.resolve("maria.sql"), mysql);
    Files.writeString(dir.resolve("h2.sql"), "// an H2 script\ncreate table t (id int primary key, name varchar(20));\nselect id from t where id = 1;\n");
    Files.writeString(dir.resolve("hsql.sql"), "create sequence s;\ninsert into t (id) values (next value for s);\n");
    Files.writeString(dir.resolve("tsql.sql"), "declare @n int = 1\nselect [order id], @n from #orders where name = N'x'\ngo\n" +
                                               "begin try select 1 end try begin catch print 'failed' end catch\ngo\n");
    Files.writeString(dir.resolve("go.sql"), "select 1\ngo\nselect name from t\ngo\nselect 2 as two\ngo\n");
    Files.writeString(dir.resolve("ase.sql"), "declare @n int\nselect [order id], @n from #orders where name = \"x\"\ngo\nexec sp_who\ngo\n");
    project = Start.boot(dir);
  }

  private static String tree(String name, Object dialect, List<String> errors) {
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString()));
    assertNotNull(file, name);
    assertSame(dialect, file.getLanguage(), name);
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
  void mysqlFamilyParses() {
    for (Object[] file : new Object[][]{{"my.sql", MysqlDialect.INSTANCE}, {"maria.sql", MariaDialect.INSTANCE}}) {
      List<String> errors = new ArrayList<>();
      String tree = tree((String)file[0], file[1], errors);
      assertEquals(List.of(), errors, tree);
      assertTrue(tree.contains("PsiComment(SQL_LINE_COMMENT)") && tree.contains("'`order items`'"), tree);
      assertTrue(tree.contains("SQL_PARAMETER_TOKEN") && tree.contains("MYSQL_SHOW_STATEMENT"), tree);
      assertTrue(tree.contains("MYSQL_RENAME_TABLE_STATEMENT") && tree.contains("MYSQL_LOAD_DATA_DML_INSTRUCTION"), tree);
    }
  }

  @Test
  void h2AndHsqldbParse() {
    List<String> errors = new ArrayList<>();
    String h2 = tree("h2.sql", H2Dialect.INSTANCE, errors);
    assertTrue(h2.contains("PsiComment(SQL_LINE_COMMENT)"), h2);
    String hsql = tree("hsql.sql", HsqlDialect.INSTANCE, errors);
    assertTrue(hsql.contains("SqlSequenceValueExpressionImpl(SQL_SEQUENCE_VALUE_EXPRESSION)"), hsql);
    assertEquals(List.of(), errors, h2 + hsql);
  }

  @Test
  void sqlServerBatchesParse() {
    List<String> errors = new ArrayList<>();
    String tree = tree("tsql.sql", MssqlDialect.INSTANCE, errors);
    assertEquals(List.of(), errors, tree);
    assertTrue(tree.contains("MSSQL_BATCH_BLOCK") && tree.contains("'[order id]'") && tree.contains("'#orders'"), tree);
    assertTrue(tree.contains("MssqlTryCatchStatement(MSSQL_TRY_CATCH_STATEMENT)") && tree.contains("MSSQL_CATCH_CLAUSE"), tree);
  }

  // GO on a line of its own after a select item or a table name ends the batch (it is no alias)
  @Test
  void goOnItsOwnLineEndsTheBatch() {
    List<String> errors = new ArrayList<>();
    String tree = tree("go.sql", MssqlDialect.INSTANCE, errors);
    assertEquals(List.of(), errors, tree);
    assertEquals(3, tree.lines().filter(" SqlBatchBlockImpl(MSSQL_BATCH_BLOCK)"::equals).count(), tree);
    assertEquals(3, tree.lines().filter(" PsiElement(GO) 'go'"::equals).count(), tree);
  }

  @Test
  void sybaseBatchesParse() {
    List<String> errors = new ArrayList<>();
    String tree = tree("ase.sql", SybaseDialect.INSTANCE, errors);
    assertEquals(List.of(), errors, tree);
    assertTrue(tree.contains("ASE_BATCH_BLOCK") && tree.contains("'[order id]'") && tree.contains("'#orders'"), tree);
    assertTrue(tree.contains("SQL_CALL_STATEMENT") && tree.contains("SQL_PROCEDURE_REFERENCE"), tree);
    // both GO lines end their batch (the procedure's arguments stop before the second)
    assertEquals(2, tree.lines().filter(" PsiElement(GO) 'go'"::equals).count(), tree);
  }
}
