package com.intellij.database.dataSource.srcStorage;

import backend.start.Start;
import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.dataSource.DatabaseDriverManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModRoot;
import com.intellij.database.model.basic.BasicSourceAware;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.openapi.project.Project;
import com.intellij.sql.database.SqlCommonTestUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A data source's sources saved in a modification session of its source storage are kept there: a model of the data
 * source made later (its elements without texts) gets them from the storage, and the storage's folder holds them.
 */
class DbSrcModificationSessionTest {
  @TempDir Path dir;

  @Test
  void sourcesKeptAcrossSession() throws Exception {
    Files.createDirectories(dir.resolve(".idea"));
    Project project = Start.boot(dir);
    LocalDataSource dataSource = DatabaseDriverManager.getInstance().getDriver("postgresql").createDataSource("shop");
    DataSourceStorage.getProjectStorage(project).addDataSource(dataSource);
    String function = "create function answer() returns int as 'select 42' language sql";

    // A model backed by this data source's source storage, found by its unique id.
    BasicModModel model = DbSrcModelStorage.createFactory(project, dataSource.getUniqueId()).createModel(Dbms.POSTGRES);
    // Filled on a pooled thread. The function's text is what the session saves to the storage.
    SqlCommonTestUtils.fillModelOnPooledThread(project, model, true, false, "create database shop;", "create schema sales;", function + ";");

    Path stored = dir.resolve(".idea/dataSources/" + dataSource.getUniqueId() + "/storage/database:shop/schema:sales/routine:answer.sql");
    assertTrue(Files.readString(stored).contains("select 42"));
    // A second model over the same storage, made empty.
    BasicModModel later = DbSrcModelStorage.createFactory(project, dataSource.getUniqueId()).createModel(Dbms.POSTGRES);
    // Only names are created here. The routine's text must come from the storage.
    later.modify(BasicModRoot.class, root -> child(child(child(root, ObjectKind.DATABASE, "shop"), ObjectKind.SCHEMA, "sales"), ObjectKind.ROUTINE, "answer"));
    BasicElement routine = later.traverser(true).filter(e -> e.getKind() == ObjectKind.ROUTINE).first();
    assertEquals(Files.readString(stored), ((BasicSourceAware)routine).getSourceText().getText());
  }

  private static BasicModElement child(BasicModElement parent, ObjectKind kind, String name) {
    // Returns the existing child of that name or creates it, so repeated calls yield one element.
    return ((ModNamingFamily<?>)parent.familyOf(kind)).createOrGet(name);
  }
}
