package com.intellij.database.dataSource.srcStorage;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicSourceAware;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.script.CompositeText;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.testFramework.LightVirtualFile;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers about the files that hold the source texts of database objects (routines, views) as
 * the database has them. A file's path is the data source's id followed by one {@code kind:name}
 * segment per object from the data source down (names URL-encoded).
 */
public final class DbSrcUtils {
  /**
   * The protocol of the file system of those files.
   */
  public static final String PROTOCOL = "dbsrc";

  private DbSrcUtils() {
  }

  /**
   * Moves the data source from the storage of one project to that of another (null: the global storage).
   */
  public static void moveStorage(@NotNull com.intellij.database.dataSource.LocalDataSource dataSource, @Nullable Project from,
                                 @Nullable Project to) throws java.io.IOException {
    com.intellij.database.dataSource.DataSourceStorage source = com.intellij.database.dataSource.DataSourceStorage.getProjectStorage(from);
    com.intellij.database.dataSource.DataSourceStorage target = com.intellij.database.dataSource.DataSourceStorage.getProjectStorage(to);
    // When both projects resolve to the same storage, nothing is done; otherwise the data source
    // would be removed from that storage and added back.
    if (source == target) return;
    source.removeDataSource(dataSource);
    target.addDataSource(dataSource);
  }

  /**
   * The data source of the id among the project's (null: the global ones).
   */
  public static @Nullable com.intellij.database.dataSource.LocalDataSource findDataSource(@Nullable Project project, @Nullable String dataSourceId) {
    if (dataSourceId == null) return null;
    for (com.intellij.database.dataSource.LocalDataSource dataSource : com.intellij.database.dataSource.DataSourceStorage.getProjectStorage(project).getDataSources()) {
      // Matches on the unique id, the same id that begins dbsrc paths.
      if (dataSourceId.equals(dataSource.getUniqueId())) return dataSource;
    }
    return null;
  }

  public static boolean isDbSrcFile(@Nullable VirtualFile file) {
    return file != null && PROTOCOL.equals(file.getFileSystem().getProtocol());
  }

  /**
   * The id of the data source the file belongs to.
   */
  public static @Nullable String getDataSource(@Nullable VirtualFile file) {
    if (!isDbSrcFile(file)) return null;
    String path = file.getPath();
    int slash = path.indexOf('/');
    // A path with no slash is a data source's own path, i.e. the id itself.
    return slash < 0 ? path : path.substring(0, slash);
  }

  /**
   * The kind of the object the path names, or null for a data source's own path.
   */
  public static @Nullable ObjectKind getKind(@NotNull String path) {
    List<String[]> segments = segments(path);
    // The kind comes from the last segment only. A data source's own path has no segments and
    // gives null.
    return segments.isEmpty() ? null : ObjectKind.ourKinds.get(segments.get(segments.size() - 1)[0]);
  }

  /**
   * The element the path names, when it is of the class.
   */
  public static <T extends DbElement> @Nullable T findDbElement(@NotNull Project project, @NotNull String path, @NotNull Class<T> clazz) {
    int slash = path.indexOf('/');
    // The first part of the path is the data source id; the kind:name segments then lead down from
    // it.
    DbElement current = DbPsiFacade.getInstance(project).findDataSource(slash < 0 ? path : path.substring(0, slash));
    for (String[] segment : segments(path)) {
      if (current == null) return null;
      ObjectKind kind = ObjectKind.ourKinds.get(segment[0]);
      DbElement next = null;
      for (DbElement child : current.getDasChildren(kind)) {
        // The first child of the kind with exactly this decoded name wins.
        if (child.getName().equals(segment[1])) {
          next = child;
          break;
        }
      }
      current = next;
    }
    // Null when any step finds no child or the element found is of another class.
    return clazz.isInstance(current) ? clazz.cast(current) : null;
  }

  /**
   * The source file of an element that has a source text (made on first use; its text read again when asked to
   * refresh), or null.
   */
  public static @Nullable VirtualFile findDbSrcFile(@NotNull DbDataSource dataSource, @Nullable DbElement element, boolean refresh) {
    Object delegate = element == null ? null : element.getDelegate();
    // Only elements whose delegate can hold a source text get a file.
    if (!(delegate instanceof BasicSourceAware)) return null;
    StringBuilder path = new StringBuilder();
    // The walk stops at the data source, which contributes its id rather than a segment. This
    // gives the same key as DbSrcFileSystem.getPathFromNormalized.
    for (DbElement e = element; e != null && !(e instanceof DbDataSource); e = e.getDasParent()) {
      path.insert(0, "/" + e.getKind().code() + ":" + URLEncoder.encode(e.getName(), StandardCharsets.UTF_8));
    }
    path.insert(0, dataSource.getUniqueId());
    String key = path.toString();
    DbSrcFileSystem fs = DbSrcFileSystem.getInstance();
    VirtualFile file = fs.findFileByPathIfCached(key);
    CompositeText text = ((BasicSourceAware)delegate).getSourceText();
    if (file == null) {
      // putFile may return a file another caller registered first, holding that caller's text.
      file = fs.putFile(key, new SrcFile(key, element.getName(), text == null ? "" : text.getText()));
    }
    else if (refresh && file instanceof SrcFile) {
      ((SrcFile)file).setContent(null, text == null ? "" : text.getText(), false);
    }
    return file;
  }

  private static List<String[]> segments(@NotNull String path) {
    List<String[]> result = new ArrayList<>();
    String[] parts = path.split("/");
    // Starting at 1 skips the data source id; parts without a colon are ignored. For example,
    // "ds1/schema:a%2Fb" gives one segment: schema, "a/b".
    for (int i = 1; i < parts.length; i++) {
      int colon = parts[i].indexOf(':');
      if (colon < 0) continue;
      result.add(new String[]{parts[i].substring(0, colon), URLDecoder.decode(parts[i].substring(colon + 1), StandardCharsets.UTF_8)});
    }
    return result;
  }

  /**
   * An in-memory file that reports its dbsrc path and this file system, so isDbSrcFile recognises
   * it and lookups by path find it.
   */
  private static final class SrcFile extends LightVirtualFile {
    private final String myPath;

    SrcFile(@NotNull String path, @NotNull String name, @NotNull CharSequence text) {
      super(name, text);
      myPath = path;
    }

    @Override
    public String getPath() {
      return myPath;
    }

    @Override
    public VirtualFileSystem getFileSystem() {
      return DbSrcFileSystem.getInstance();
    }
  }
}
