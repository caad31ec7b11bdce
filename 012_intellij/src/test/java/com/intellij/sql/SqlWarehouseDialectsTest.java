package com.intellij.sql;

import backend.start.Start;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.sql.dialects.snowflake.SFlakeDialect;
import com.intellij.sql.dialects.vertica.VerticaDialect;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The dialects of the analytic warehouses, each file's dialect chosen by the project's mapping: Snowflake (its own
 * objects with their options, "//" comments, backslash escapes, $1 columns, WITHIN GROUP and OVER after a call) and
 * Vertica (PostgreSQL's lexer: projections, COPY ... FROM STDIN data, vsql's "\." terminator).
 */
class SqlWarehouseDialectsTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws Exception {
    // Mappings and scripts are all written before Start.boot, so the project opens with them in
    // place.
    Files.createDirectories(dir.resolve(".idea"));
    Files.writeString(dir.resolve(".idea/sqldialects.xml"),
                      "<project version=\"4\">\n  <component name=\"SqlDialectMappings\">\n" +
                      "    <file url=\"file://$PROJECT_DIR$/sf.sql\" dialect=\"Snowflake\"/>\n" +
                      "    <file url=\"file://$PROJECT_DIR$/vert.sql\" dialect=\"Vertica\"/>\n" +
                      "  </component>\n</project>\n");
    // The Java escapes leave the literal 'it\'s%' in the file; Snowflake reads the backslash as an
    // escape, so the quote stays inside the string.
    Files.writeString(dir.resolve("sf.sql"), "// a Snowflake script\n" +
                                             "create or replace warehouse wh warehouse_size = 'XSMALL' auto_suspend = 60;\n" +
                                             "create stage my_stage url = 's3://bucket/path' file_format = (type = csv);\n" +
                                             "select $1, name::string from t where name like 'it\\'s%';\n" +
                                             "select listagg(name, ',') within group (order by name) over (partition by id) from t;\n");
    // The COPY line is followed by one data row "1,a" and the vsql terminator line \. that ends
    // the data.
    Files.writeString(dir.resolve("vert.sql"), "create projection p as select id, name from t order by id segmented by hash(id) all nodes;\n" +
                                               "select approximate_median(x) over (partition by y) from t;\n" +
                                               "copy t from stdin delimiter ',';\n1,a\n\\.\n");
    project = Start.boot(dir);
  }

  /**
   * Dumps the file's PSI tree and collects every parse error's description into errors. assertSame
   * works because each dialect is a single INSTANCE.
   */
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
    // Leaves get their text in quotes so assertions can match token text, e.g. ''it\'s%'' for the
    // literal 'it\'s%'.
    if (element.getNode() instanceof LeafElement) text.append(" '").append(element.getText()).append("'");
    text.append('\n');
    // One more space of indent per level of depth.
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) append(child, indent + " ", text, errors);
  }

  @Test
  void snowflakeParses() {
    List<String> errors = new ArrayList<>();
    String tree = tree("sf.sql", SFlakeDialect.INSTANCE, errors);
    // The whole tree is the failure message, so a parse error shows where it sits.
    assertEquals(List.of(), errors, tree);
    assertTrue(tree.contains("SFLAKE_CREATE_WAREHOUSE_STATEMENT") && tree.contains("SFLAKE_WAREHOUSE_REFERENCE"), tree);
    assertTrue(tree.contains("SFLAKE_CREATE_STAGE_STATEMENT") && tree.contains("SQL_GENERIC_SETTINGS_CLAUSE"), tree);
    assertTrue(tree.contains("PsiComment(SQL_LINE_COMMENT) '// a Snowflake script'") && tree.contains("''it\\'s%''"), tree);
    assertTrue(tree.contains("SQL_WITHIN_GROUP_CLAUSE") && tree.contains("SQL_OVER_CLAUSE"), tree);
  }

  @Test
  void verticaParses() {
    List<String> errors = new ArrayList<>();
    String tree = tree("vert.sql", VerticaDialect.INSTANCE, errors);
    assertEquals(List.of(), errors, tree);
    assertTrue(tree.contains("SQL_CREATE_STATEMENT") && tree.contains("PsiElement(SEGMENTED)"), tree);
    // The data row stays one raw leaf, newline included, and the \. line ends it.
    assertTrue(tree.contains("SQL_COPY_STATEMENT") && tree.contains("PsiElement(SQL_RAW_INPUT) '1,a\n'") && tree.contains("PG_COPY_TERMINATOR"), tree);
  }
}
