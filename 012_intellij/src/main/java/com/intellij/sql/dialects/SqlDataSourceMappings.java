package com.intellij.sql.dialects;

import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import org.jdom.Element;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The data sources SQL files (or folders) of a project are attached to, as the project's settings
 * keep them (.idea/sqldatasources.xml: {@code <file url="file://$PROJECT_DIR$/a.sql" value="DATA-SOURCE-ID"/>}).
 */
@State(name = "SqlDataSourceMappings", storages = @Storage("sqldatasources.xml"))
public final class SqlDataSourceMappings implements PersistentStateComponent<Element> {
  private final Project myProject;
  /**
   * The URL as SqlDialectMappings.toUrl writes it, mapped to a data source id. Insertion order is
   * the order written back.
   */
  private final Map<String, String> myMappings = new LinkedHashMap<>();

  public SqlDataSourceMappings(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull SqlDataSourceMappings getInstance(@NotNull Project project) {
    return project.getService(SqlDataSourceMappings.class);
  }

  @Override
  public @NotNull Element getState() {
    Element state = new Element("component");
    for (Map.Entry<String, String> entry : myMappings.entrySet()) {
      state.addContent(new Element("file").setAttribute("url", entry.getKey()).setAttribute("value", entry.getValue()));
    }
    return state;
  }

  @Override
  public void loadState(@NotNull Element state) {
    // Cleared first, so a reload replaces the mappings instead of merging into them.
    myMappings.clear();
    for (Object child : state.getChildren("file")) {
      Element file = (Element)child;
      String url = file.getAttributeValue("url");
      String value = file.getAttributeValue("value");
      // An entry missing either attribute is dropped.
      if (url != null && value != null) myMappings.put(url, value);
    }
  }

  public @NotNull List<DbDataSource> getDataSources(@Nullable PsiFile file) {
    // Uses the original file, so a copy made of a file maps as the file does. Without a virtual
    // file (a file in memory) only the project-wide entry applies.
    return getDataSources(file == null ? null : file.getOriginalFile().getVirtualFile());
  }

  /**
   * The data sources of the file: its own mapping's, else its nearest folder's, else the project's.
   */
  public @NotNull List<DbDataSource> getDataSources(@Nullable VirtualFile file) {
    String id = null;
    // Walks up the parents and stops at the nearest file or folder with a mapping.
    for (VirtualFile f = file; f != null && id == null; f = f.getParent()) id = myMappings.get(SqlDialectMappings.toUrl(myProject, f));
    if (id == null) id = myMappings.get(SqlDialectMappings.PROJECT);
    DbPsiFacade facade = id == null ? null : DbPsiFacade.getInstance(myProject);
    // If the mapped id names no data source, the result is an empty list; the project entry is not
    // tried then.
    DbDataSource dataSource = facade == null ? null : facade.findDataSource(id);
    // A new list, so the caller may change it.
    return dataSource == null ? Collections.emptyList() : new ArrayList<>(Collections.singletonList(dataSource));
  }
}
