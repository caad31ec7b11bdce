package com.intellij.sql;

import backend.start.Start;
import com.intellij.database.model.PsiColumn;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.dialects.hive.HiveDialect;
import com.intellij.sql.dialects.hive.psi.HiveCreateTableStatementImpl;
import com.intellij.sql.dialects.hive.psi.HiveImportTableStatement;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * HiveQL, the file's dialect chosen by the project's mapping: Hive's tables (complex types, partition columns, storage),
 * INSERT OVERWRITE (several after one FROM), LOAD DATA, IMPORT, functions and macros, and the commands whose tail is no SQL
 * (SET, ADD JAR).
 */
class SqlHiveDialectTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws Exception {
    // The dialect mapping and the scripts are written before booting, so the project opens with
    // them.
    Files.createDirectories(dir.resolve(".idea"));
    // Only these three files are mapped to HiveQL, each by a url under $PROJECT_DIR$.
    Files.writeString(dir.resolve(".idea/sqldialects.xml"),
                      "<project version=\"4\">\n  <component name=\"SqlDialectMappings\">\n" +
                      "    <file url=\"file://$PROJECT_DIR$/logs.sql\" dialect=\"HiveQL\"/>\n" +
                      "    <file url=\"file://$PROJECT_DIR$/bad.sql\" dialect=\"HiveQL\"/>\n" +
                      "    <file url=\"file://$PROJECT_DIR$/commands.sql\" dialect=\"HiveQL\"/>\n" +
                      "  </component>\n</project>\n");
    Files.writeString(dir.resolve("logs.sql"),
                      "set hive.exec.dynamic.partition.mode=nonstrict;\n" +
                      "add jar /tmp/udfs.jar;\n" +
                      "create external table if not exists logs (id bigint comment 'row id', tags array<string>, " +
                      "attrs map<string, array<int>>, info struct<host: string, port: int>)\n" +
                      "  comment 'web logs' partitioned by (dt string) stored as orc location '/data/logs';\n" +
                      "insert overwrite table logs partition (dt = '2024-01-01') select id, tags, attrs, info from staging " +
                      "distribute by id sort by id;\n" +
                      "from staging s insert overwrite table logs partition (dt = '2024-01-03') select s.id, s.tags, s.attrs, s.info " +
                      "where s.id > 0 insert into table logs_copy select s.id;\n" +
                      "create temporary function my_upper as 'com.example.Upper' using jar 'hdfs:///udfs.jar';\n" +
                      "create temporary macro sigmoid (x double) 1.0 / (1.0 + exp(-x));\n" +
                      "load data local inpath '/tmp/logs.txt' overwrite into table logs partition (dt = '2024-01-02');\n" +
                      "import table logs_copy partition (dt = '2024-01-01') from '/backup/logs';\n");
    Files.writeString(dir.resolve("commands.sql"), "set time zone 'UTC';\ndfs -ls /tmp;\ndelete from logs where id = 1;\nlist jars;\n" +
                                                   "compile `class A {}` as groovy named 'a.groovy';\n" +
                                                   "select l.id, tag from logs l lateral view explode(l.tags) t as tag;\n");
    // Holds exactly two errors: an INSERT with neither INTO nor OVERWRITE, and a column COMMENT
    // with no string after it.
    Files.writeString(dir.resolve("bad.sql"), "insert logs select 1;\ncreate table t (id int comment);\n");
    project = Start.boot(dir);
  }

  /**
   * Finds the file on disk and asserts it got HiveQL. A mapping that was not applied then fails
   * here instead of showing up as parse errors.
   */
  private static PsiFile file(String name) {
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString()));
    assertNotNull(file, name);
    assertSame(HiveDialect.INSTANCE, file.getLanguage(), name);
    return file;
  }

  private static void append(PsiElement element, String indent, StringBuilder text, List<String> errors) {
    if (element instanceof PsiErrorElement) errors.add(((PsiErrorElement)element).getErrorDescription());
    text.append(indent).append(element);
    if (element.getNode() instanceof LeafElement) text.append(" '").append(element.getText()).append("'");
    text.append('\n');
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) append(child, indent + " ", text, errors);
  }

  @Test
  void hiveScriptParses() {
    List<String> errors = new ArrayList<>();
    StringBuilder tree = new StringBuilder();
    append(file("logs.sql"), "", tree, errors);
    assertEquals(List.of(), errors, tree.toString());
    String text = tree.toString();
    // The tails of SET and ADD JAR are each kept as a single raw-input token, not parsed as SQL.
    assertTrue(text.contains("PsiElement(SQL_RAW_INPUT) 'nonstrict'") && text.contains("PsiElement(SQL_RAW_INPUT) '/tmp/udfs.jar'"), text);
    assertTrue(text.contains("HIVE_CREATE_TEMPORARY_FUNCTION_STATEMENT") && text.contains("HIVE_CREATE_MACRO_STATEMENT") &&
               text.contains("HIVE_IMPORT_TABLE_STATEMENT") && text.contains("SQL_INSERT_DML_INSTRUCTION"), text);
  }

  @Test
  void syntaxErrorsFound() {
    List<String> errors = new ArrayList<>();
    append(file("bad.sql"), "", new StringBuilder(), errors);
    // Errors are collected depth-first, so this order follows their order in the text.
    assertEquals(List.of("INTO or OVERWRITE expected", "<string> expected"), errors);
  }

  @Test
  void commandsKeepTheirTailsRawAndLateralViews() {
    List<String> errors = new ArrayList<>();
    StringBuilder tree = new StringBuilder();
    append(file("commands.sql"), "", tree, errors);
    String text = tree.toString();
    assertEquals(List.of(), errors, text);
    // The raw tail keeps its quotes: the token text is 'UTC' with them.
    assertTrue(text.contains("PsiElement(ZONE) 'zone'") && text.contains("PsiElement(SQL_RAW_INPUT) ''UTC''"), text);
    assertTrue(text.contains("PsiElement(SQL_RAW_INPUT) '-ls /tmp'") && text.contains("PsiElement(JARS) 'jars'"), text);
    assertTrue(text.contains("SQL_DELETE_STATEMENT") && text.contains("PsiElement(SQL_CUSTOM_QUOTED_STRING_TOKEN) 'class A {}'"), text);
    assertTrue(text.contains("PsiElement(VIEW) 'view'") && text.contains("SQL_FUNCTION_CALL_TABLE_EXPRESSION") &&
               text.contains("SQL_COLUMN_ALIAS_LIST"), text);
  }

  @Test
  void partitionColumnsBelongToTheTable() {
    PsiFile file = file("logs.sql");
    HiveCreateTableStatementImpl table = PsiTreeUtil.findChildOfType(file, HiveCreateTableStatementImpl.class);
    assertNotNull(table);
    // The partition column dt is an additional column, beside the declared ones. The partition
    // spec of IMPORT yields it as well.
    assertEquals(List.of("dt"), table.getAdditionalColumns().stream().map(PsiColumn::getName).toList());
    HiveImportTableStatement imported = PsiTreeUtil.findChildOfType(file, HiveImportTableStatement.class);
    assertNotNull(imported);
    assertEquals(List.of("dt"), imported.getColumns().stream().map(PsiColumn::getName).toList());
  }
}
