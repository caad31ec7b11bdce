package com.intellij.database.dataSource.srcStorage;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The file system of the database objects' source texts: one file per object, at
 * {@code <data source id>/<kind>:<name>/...} (see {@link DbSrcUtils}), made when the object's file is first asked for.
 */
public final class DbSrcFileSystem extends VirtualFileSystem {
  /**
   * The single instance: every dbsrc file reports this file system.
   */
  private static final DbSrcFileSystem INSTANCE = new DbSrcFileSystem();

  private final Map<String, VirtualFile> myFiles = new ConcurrentHashMap<>();

  private DbSrcFileSystem() {
  }

  public static @NotNull DbSrcFileSystem getInstance() {
    return INSTANCE;
  }

  @Override
  public String getProtocol() {
    return DbSrcUtils.PROTOCOL;
  }

  @Override
  public @Nullable VirtualFile findFileByPath(String path) {
    // Only finds files already registered through putFile. Nothing is created here, and an unknown
    // path gives null.
    return myFiles.get(path);
  }

  /**
   * What a file of this file system holds for its object.
   */
  public enum ItemType {
    /** The object's source text. */
    SRC
  }

  /**
   * The path of the file of the item of the object (at the path) of the data source, as {@link DbSrcUtils} makes it.
   */
  public static @NotNull String getPathFromNormalized(@Nullable com.intellij.openapi.project.Project project,
                                                      @NotNull String dataSourceId,
                                                      @NotNull com.intellij.database.util.ObjectPath path,
                                                      @NotNull ItemType type) {
    StringBuilder result = new StringBuilder();
    for (com.intellij.database.util.ObjectPath p = path; p != null; p = p.parent) {
      // Inserting at the front while walking up to the root puts the root first. Names are
      // URL-encoded, so a name "a/b:c" becomes "a%2Fb%3Ac" and cannot split a segment.
      result.insert(0, "/" + p.kind.code() + ":" + java.net.URLEncoder.encode(p.name, java.nio.charset.StandardCharsets.UTF_8));
    }
    // Same layout as the keys built in DbSrcUtils.findDbSrcFile, so both lead to the same file.
    return result.insert(0, dataSourceId).toString();
  }

  public @Nullable VirtualFile findFileByPathIfCached(@NotNull String path) {
    return myFiles.get(path);
  }

  /**
   * The file as the database has it: the same file here, as its text is the one last read from the database.
   */
  public @NotNull VirtualFile getBaseFile(@NotNull VirtualFile file, boolean create) {
    return file;
  }

  @NotNull VirtualFile putFile(@NotNull String path, @NotNull VirtualFile file) {
    // When two callers race on one path, both get the first file registered. Callers must use the
    // returned file, not the one they passed in.
    VirtualFile previous = myFiles.putIfAbsent(path, file);
    return previous != null ? previous : file;
  }
}
