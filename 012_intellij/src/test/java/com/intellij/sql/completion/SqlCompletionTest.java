package com.intellij.sql.completion;

import com.intellij.codeInsight.completion.CompletionServiceImpl;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.database.introspection.RefreshFixture;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Completion in a .sql file mapped to the H2 dialect and attached to an embedded H2 data source (refreshed by the registered
 * Refresh action), as the start's complete verb runs it: keywords, the model's tables and columns, the project's definitions.
 */
class SqlCompletionTest {
  @TempDir Path dir;

  private static List<String> items(PsiFile file, int offset) {
    return CompletionServiceImpl.complete(file, offset).stream().map(LookupElement::getLookupString).collect(Collectors.toList());
  }

  /** Chooses the item as the lookup does and gives the document's text. */
  private static String choose(PsiFile file, int offset, String name) {
    LookupElement item = CompletionServiceImpl.complete(file, offset).stream().filter(e -> e.getLookupString().equals(name)).findFirst().orElseThrow();
    CompletionServiceImpl.choose(file, offset, item);
    return PsiDocumentManager.getInstance(file.getProject()).getDocument(file).getText();
  }

  @Test
  void keywordsTablesAndColumnsOfTheDataSourceAndTheProject() throws Exception {
    String url = "jdbc:h2:file:" + dir.resolve("shop");
    try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
      s.execute("create table customers (id int primary key, full_name varchar(40))");
      s.execute("create table orders (id int primary key, customer_id int, total decimal(10,2))");
    }
    Path idea = Files.createDirectories(dir.resolve(".idea"));
    Files.writeString(idea.resolve("sqldialects.xml"), """
      <project version="4"><component name="SqlDialectMappings"><file url="PROJECT" dialect="H2"/></component></project>
      """);
    Files.writeString(idea.resolve("sqldatasources.xml"), """
      <project version="4"><component name="SqlDataSourceMappings"><file url="PROJECT" value="%s"/></component></project>
      """.formatted(RefreshFixture.UUID));
    Files.writeString(dir.resolve("schema.sql"), "create table person (id int primary key, name varchar(20));\n");
    String text = "select tot from orders;\nselect * from cu;\nselect na from person;\nselect i from orders o, customers c;\nselect 1 from customers where ;\nsel";
    Path path = Files.writeString(dir.resolve("report.sql"), text);
    RefreshFixture fixture = new RefreshFixture(dir, url, null, null, "user_sources");
    fixture.refresh();
    Project project = fixture.project();
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(path.toString()));

    assertEquals(List.of("TOTAL"), items(file, text.indexOf(" from orders;")));
    assertEquals("CUSTOMERS", items(file, text.indexOf(";\nselect na")).get(0));
    assertEquals("name", items(file, text.indexOf(" from person")).get(0));
    assertTrue(items(file, text.length()).contains("SELECT"));
    // after WHERE: the columns of the FROM clause's tables
    List<String> where = items(file, text.indexOf("where ;") + 6);
    assertTrue(where.contains("FULL_NAME") && !where.contains("TOTAL"), where.toString());
    // a name both tables have gets the qualifier it was found through; a name of one table none
    assertTrue(choose(file, text.indexOf(" from orders o"), "ID").contains("\nselect o.ID from orders o, customers c;\n"));
    assertTrue(choose(file, text.indexOf(" from orders;"), "TOTAL").startsWith("select TOTAL from orders;\n"));
  }
}
