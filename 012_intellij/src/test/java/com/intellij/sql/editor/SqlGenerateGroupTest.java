package com.intellij.sql.editor;

import backend.start.ActionVerb;
import backend.start.Start;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The SQL editor's registered Generate actions on a MySQL file, as the start's action verb performs them: the template of the
 * object is inserted at the caret with its variables' defaults and the delimiter in force there.
 */
class SqlGenerateGroupTest {
  @TempDir Path dir;

  @Test
  void functionTemplateTakesTheDelimiterInForce() throws Exception {
    Files.createDirectories(dir.resolve(".idea"));
    Files.writeString(dir.resolve(".idea/sqldialects.xml"),
                      "<project version=\"4\">\n  <component name=\"SqlDialectMappings\">\n" +
                      "    <file url=\"file://$PROJECT_DIR$/shop.sql\" dialect=\"MySQL\"/>\n" +
                      "  </component>\n</project>\n");
    // The file ends after DELIMITER //, so "//" is the delimiter in force at its end, and the
    // template ends with END//.
    String text = "select 1;\nDELIMITER //\n";
    Path file = Files.writeString(dir.resolve("shop.sql"), text);
    Project project = Start.boot(dir);

    // inside a statement nothing is offered
    assertFalse(ActionVerb.run(project, "SqlGenerateGroup.Function", file, 3));
    assertTrue(ActionVerb.run(project, "SqlGenerateGroup.Function", file, text.length()));
    String generated = FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByPath(file.toString())).getText();
    // The template takes its defaults: the name "name", return type int and an empty body indented
    // by two spaces.
    assertEquals(text + "CREATE FUNCTION name() RETURNS int\nBEGIN\n  \nEND//", generated);
    // MySQL has no CREATE DATABASE template
    assertFalse(ActionVerb.run(project, "SqlGenerateGroup.Database", file, generated.length()));
  }
}
