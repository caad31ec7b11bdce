package com.intellij.database.view.editors;

import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.model.CasingProvider;
import com.intellij.database.model.DasModel;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a database object editor works: the project, the data source and its dialect (the schema editor's exporters come from
 * the dialect), and the SQL file the objects are defined in, if any.
 */
public class DatabaseEditorContext {
  private final Project myProject;
  private final @Nullable DbDataSource myDataSource;
  private final @Nullable VirtualFile myFile;
  private final DatabaseDialectEx myDialect;

  /**
   * The context of an element of a data source (its dialect), tied to the SQL file given.
   */
  public DatabaseEditorContext(@NotNull DbElement element, @Nullable VirtualFile file) {
    // The dialect is looked up from the element; the data source is kept as the element gives it.
    this(element.getProject(), element.getDataSource(), file, DbImplUtil.getDatabaseDialect(element));
  }

  private DatabaseEditorContext(@NotNull Project project, @Nullable DbDataSource dataSource, @Nullable VirtualFile file,
                                @NotNull DatabaseDialectEx dialect) {
    myProject = project;
    myDataSource = dataSource;
    myFile = file;
    myDialect = dialect;
  }

  /**
   * The context of the objects an SQL file defines, in the file's SQL dialect (light: no data source behind it).
   */
  public static @NotNull DatabaseEditorContext forFile(@NotNull SqlFile file, boolean light) {
    // The cast assumes the file's SQL language is an SqlLanguageDialectEx; any other language
    // throws ClassCastException here.
    DatabaseDialectEx dialect = ((SqlLanguageDialectEx)file.getSqlLanguage()).getDatabaseDialect();
    // No data source, so getModel returns null for this context and names are matched without
    // casing rules.
    return new DatabaseEditorContext(file.getProject(), null, file.getViewProvider().getVirtualFile(), dialect);
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @Nullable DbDataSource getDataSource() {
    return myDataSource;
  }

  public @Nullable VirtualFile getFile() {
    return myFile;
  }

  public @NotNull DatabaseDialectEx getDialect() {
    return myDialect;
  }

  /**
   * How the database compares the names of objects: its model's casing (a file's context: names matched exactly).
   */
  public @NotNull CasingProvider getCasingProvider() {
    DasModel model = getModel();
    // With no model, as for a file's context, NO_CASING_PROVIDER is used.
    return model != null ? model : DasUtil.NO_CASING_PROVIDER;
  }

  /**
   * The model of the data source's database (null for a file's context).
   */
  public @Nullable DasModel getModel() {
    // Read from the data source on each call, not kept in a field.
    return myDataSource == null ? null : myDataSource.getModel();
  }
}
