package com.intellij.sql.dialects;

import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.LanguageSubstitutor;
import com.intellij.testFramework.LightVirtualFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The dialect an SQL file is in: the one the project's dialect mappings give it, else the one of
 * the DBMS of the data source it is attached to, else the generic one.
 */
public final class SqlLanguageSubstitutor extends LanguageSubstitutor {
  @Override
  public @NotNull Language getLanguage(@NotNull VirtualFile file, @Nullable Project project) {
    // A file made in memory for a dialect (the text of an element, a console's) keeps it.
    if (file instanceof LightVirtualFile && ((LightVirtualFile)file).getLanguage() instanceof SqlLanguageDialect) {
      return ((LightVirtualFile)file).getLanguage();
    }
    // Without a project there are no mappings, so the generic dialect is used.
    SqlLanguageDialect dialect = project == null ? null : SqlDialectMappings.getInstance(project).getMapping(file);
    if (dialect == null && project != null) {
      // Tried only when no dialect mapping applies. Only the first data source's DBMS counts.
      List<DbDataSource> dataSources = SqlDataSourceMappings.getInstance(project).getDataSources(file);
      dialect = dataSources.isEmpty() ? null : DbSqlUtil.getSqlDialect(dataSources.get(0).getDbms());
    }
    // Set only for a dialect actually chosen. The generic fallback and in-memory dialect files
    // leave the key unset.
    if (dialect != null) file.putUserData(SqlDialectMappings.SQL_DIALECT_KEY, dialect);
    return dialect != null ? dialect : SqlDialectMappings.getDefaultSqlDialect();
  }
}
