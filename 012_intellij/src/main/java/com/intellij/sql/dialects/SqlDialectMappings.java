package com.intellij.sql.dialects;

import com.intellij.database.util.SqlDialects;
import com.intellij.lang.Language;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import org.jdom.Element;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The SQL dialect of each file (or folder) of a project, and of the project as a whole ("PROJECT"),
 * as the project's settings keep them (.idea/sqldialects.xml:
 * {@code <file url="file://$PROJECT_DIR$/a.sql" dialect="PostgreSQL"/>}).
 */
@State(name = "SqlDialectMappings", storages = @Storage("sqldialects.xml"))
public final class SqlDialectMappings implements PersistentStateComponent<Element> {
  /**
   * Set on a file whose dialect was chosen by the mappings (or by its data source).
   */
  public static final Key<SqlLanguageDialect> SQL_DIALECT_KEY = Key.create("SQL_DIALECT");
  /**
   * Key of the project-wide entry. The data source mappings use it too.
   */
  static final String PROJECT = "PROJECT";
  private static final String PROJECT_DIR = "$PROJECT_DIR$";

  private final Project myProject;
  /**
   * The URL as toUrl writes it, mapped to a dialect id. Insertion order is the order written back.
   */
  private final Map<String, String> myMappings = new LinkedHashMap<>();

  public SqlDialectMappings(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull SqlDialectMappings getInstance(@NotNull Project project) {
    return project.getService(SqlDialectMappings.class);
  }

  /**
   * The dialect of files no mapping names.
   */
  public static @NotNull SqlLanguageDialect getDefaultSqlDialect() {
    return SqlDialects.getGenericDialect();
  }

  @Override
  public @NotNull Element getState() {
    Element state = new Element("component");
    for (Map.Entry<String, String> entry : myMappings.entrySet()) {
      state.addContent(new Element("file").setAttribute("url", entry.getKey()).setAttribute("dialect", entry.getValue()));
    }
    return state;
  }

  @Override
  public void loadState(@NotNull Element state) {
    // Cleared first so a reload replaces the mappings. Entries missing either attribute are
    // dropped.
    myMappings.clear();
    for (Object child : state.getChildren("file")) {
      Element file = (Element)child;
      String url = file.getAttributeValue("url");
      String dialect = file.getAttributeValue("dialect");
      if (url != null && dialect != null) myMappings.put(url, dialect);
    }
  }

  /**
   * The dialect of the file: its own mapping, else its nearest folder's, else the project's; null
   * when there is none.
   */
  public @Nullable SqlLanguageDialect getMapping(@Nullable VirtualFile file) {
    // Walks up from the file through its folders; the nearest mapping wins.
    for (VirtualFile f = file; f != null; f = f.getParent()) {
      String dialect = myMappings.get(toUrl(myProject, f));
      // A mapped id that names no registered dialect gives null. Folders above and the project
      // entry are not tried then.
      if (dialect != null) return findDialect(dialect);
    }
    String dialect = myMappings.get(PROJECT);
    return dialect == null ? null : findDialect(dialect);
  }

  /**
   * The file's URL as the settings write it (the project's folder as $PROJECT_DIR$).
   */
  static @NotNull String toUrl(@NotNull Project project, @NotNull VirtualFile file) {
    String url = file.getUrl();
    String base = project.getBasePath();
    // Without a base path, URLs stay absolute.
    if (base == null) return url;
    String baseUrl = "file://" + base;
    // The project folder itself.
    if (url.equals(baseUrl)) return "file://" + PROJECT_DIR;
    return url.startsWith(baseUrl + "/") ? "file://" + PROJECT_DIR + url.substring(baseUrl.length()) : url;
  }

  /**
   * The registered dialect of the id ("PostgreSQL"), or null.
   */
  public static @Nullable SqlLanguageDialect findDialect(@NotNull String id) {
    // The result is unused. The call comes first so the dialects exist before the lookup, which
    // finds only languages already created.
    SqlDialects.getTopLevelSqlDialects();
    Language language = Language.findLanguageByID(id);
    // An id of a language that is not an SQL dialect gives null.
    return language instanceof SqlLanguageDialect ? (SqlLanguageDialect)language : null;
  }
}
