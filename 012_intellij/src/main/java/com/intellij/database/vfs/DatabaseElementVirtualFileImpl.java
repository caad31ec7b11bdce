package com.intellij.database.vfs;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.testFramework.LightVirtualFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The file of a database object opened in an editor (a table's data): it names the object by its data source's id
 * and the names and kinds from the data source down, so it finds the object again after the model is reloaded. One
 * file per object.
 */
public class DatabaseElementVirtualFileImpl extends LightVirtualFile {
  /**
   * Files are held in a static map keyed by data source id and path, so asking twice gives the
   * same file. This class never removes an entry.
   */
  private static final Map<String, DatabaseElementVirtualFileImpl> ourFiles = new ConcurrentHashMap<>();

  private final String myDataSourceId;
  private final List<Pair<String, ObjectKind>> myPath;

  private DatabaseElementVirtualFileImpl(@NotNull String dataSourceId, @NotNull List<Pair<String, ObjectKind>> path) {
    // The path is never empty here because findFile returns null first. The file is named after
    // the last element, the object itself.
    super(path.get(path.size() - 1).first);
    myDataSourceId = dataSourceId;
    myPath = Collections.unmodifiableList(path);
  }

  /**
   * The file of the element; made when asked to and there is none yet, else null.
   */
  public static @Nullable DatabaseElementVirtualFileImpl findFile(@NotNull DbElement element, boolean create) {
    List<Pair<String, ObjectKind>> path = new ArrayList<>();
    // Names are inserted at the front while walking up, so the list runs from just below the data
    // source down to the element.
    for (DbElement e = element; e != null && !(e instanceof DbDataSource); e = e.getDasParent()) {
      path.add(0, Pair.create(e.getName(), e.getKind()));
    }
    // The data source itself has no file.
    if (path.isEmpty()) return null;
    String dataSourceId = element.getDataSource().getUniqueId();
    // The key depends on the list's text form, which must stay stable for a file to be found
    // again.
    String key = dataSourceId + "/" + path;
    // computeIfAbsent on a ConcurrentHashMap makes at most one file per key, even when two threads
    // ask at once.
    return create ? ourFiles.computeIfAbsent(key, k -> new DatabaseElementVirtualFileImpl(dataSourceId, path)) : ourFiles.get(key);
  }

  public @NotNull String getDataSourceId() {
    return myDataSourceId;
  }

  public @NotNull ObjectKind getObjectKind() {
    return myPath.get(myPath.size() - 1).second;
  }

  public @Nullable DbDataSource findDataSource(@NotNull Project project) {
    return DbPsiFacade.getInstance(project).findDataSource(myDataSourceId);
  }

  /**
   * The object the file names in the data source's current model, or null when it is gone.
   */
  public @Nullable DbElement findElement(@NotNull Project project) {
    DbElement current = findDataSource(project);
    for (Pair<String, ObjectKind> item : myPath) {
      // A missing data source, or a level that no longer exists, gives null.
      if (current == null) return null;
      DbElement next = null;
      // At each level only children of the recorded kind are searched, and the first exact name
      // match is taken.
      for (DbElement child : current.getDasChildren(item.second)) {
        if (child.getName().equals(item.first)) {
          next = child;
          break;
        }
      }
      current = next;
    }
    return current;
  }

  @Override
  public String getPath() {
    StringBuilder sb = new StringBuilder(myDataSourceId);
    // The path holds names only, not kinds, so objects of different kinds can share a path string.
    for (Pair<String, ObjectKind> item : myPath) sb.append('/').append(item.first);
    return sb.toString();
  }
}
