package com.intellij.sql.dialects;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.ObjectName;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jdom.Element;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The namespaces names of a file (or folder) are looked up in, as the project's settings keep them
 * (.idea/sqlresolvemappings.xml: {@code <file url="file://$PROJECT_DIR$/a.sql" scope="ds/db/schema"/>}, the path from
 * the data source down to a database or schema, "*" for any).
 */
@State(name = "SqlResolveMappings", storages = @Storage("sqlresolvemappings.xml"))
public final class SqlResolveMappings implements PersistentStateComponent<Element> {
  private final Project myProject;
  /**
   * The URL as SqlDialectMappings.toUrl writes it, mapped to a "ds/db/schema" scope.
   */
  private final Map<String, String> myMappings = new LinkedHashMap<>();

  public SqlResolveMappings(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull SqlResolveMappings getInstance(@NotNull Project project) {
    return project.getService(SqlResolveMappings.class);
  }

  @Override
  public @NotNull Element getState() {
    Element state = new Element("component");
    for (Map.Entry<String, String> entry : myMappings.entrySet()) {
      state.addContent(new Element("file").setAttribute("url", entry.getKey()).setAttribute("scope", entry.getValue()));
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
      String scope = file.getAttributeValue("scope");
      if (url != null && scope != null) myMappings.put(url, scope);
    }
  }

  /**
   * The pattern of the file's scope (its own, else its nearest folder's), or null.
   */
  public @Nullable TreePattern getMapping(@Nullable VirtualFile file) {
    String scope = null;
    // The nearest mapping up the folders wins. Unlike dialects and data sources, no project-wide
    // entry is consulted.
    for (VirtualFile f = file; f != null && scope == null; f = f.getParent()) scope = myMappings.get(SqlDialectMappings.toUrl(myProject, f));
    return scope == null ? null : toPattern(scope);
  }

  /**
   * "ds/db/schema" as the pattern of the data source, its database and schema ("*" for any).
   */
  static @NotNull TreePattern toPattern(@NotNull String scope) {
    // Parts past the third are ignored. Fewer parts give a shallower pattern, e.g. "ds1" alone
    // gives a data source with nothing below it.
    String[] parts = scope.split("/");
    ObjectKind[] kinds = {SqlImportUtil.DATA_SOURCE, ObjectKind.DATABASE, ObjectKind.SCHEMA};
    List<String> names = new ArrayList<>();
    // Blanks around each part are trimmed.
    for (String part : parts) names.add(part.trim());
    TreePatternNode.Group[] children = TreePatternNode.NO_GROUPS;
    for (int i = Math.min(names.size(), kinds.length) - 1; i >= 0; i--) {
      String name = names.get(i);
      // "*" passes a null name for any. Other names are unquoted, so they compare by the casing of
      // unquoted names.
      children = new TreePatternNode.Group[]{TreePatternUtils.create("*".equals(name) ? null : new ObjectName(name, false), kinds[i], children)};
    }
    return new TreePattern(children);
  }
}
