package com.intellij.database.dataSource.srcStorage;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers about the files that hold the source texts of database objects (routines, views) as
 * the database has them.
 */
public final class DbSrcUtils {
  /**
   * The protocol of the file system of those files.
   */
  public static final String PROTOCOL = "dbsrc";

  private DbSrcUtils() {
  }

  public static boolean isDbSrcFile(@Nullable VirtualFile file) {
    return file != null && PROTOCOL.equals(file.getFileSystem().getProtocol());
  }
}
