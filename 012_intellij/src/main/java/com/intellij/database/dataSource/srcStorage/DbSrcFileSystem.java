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
    return myFiles.get(path);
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
    VirtualFile previous = myFiles.putIfAbsent(path, file);
    return previous != null ? previous : file;
  }
}
