package com.intellij.database.remote.jdbc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.Serializable;

/**
 * A large object value: its full length and the part of it that was read (or the file it is loaded from).
 */
public abstract class LobInfo implements Serializable {
  /**
   * The full length of the value, which can be more than what was read.
   */
  public final long length;

  protected LobInfo(long length) {
    this.length = length;
  }

  /**
   * Whether only a part of the value was read.
   */
  public abstract boolean isTruncated();

  /**
   * A CLOB read into a string, possibly only its beginning.
   */
  public static class ClobInfo extends LobInfo {
    public final @Nullable String data;

    public ClobInfo(long length, @Nullable String data) {
      super(length);
      this.data = data;
    }

    @Override
    public boolean isTruncated() {
      // Without data, the value counts as truncated unless it is empty. With data, fewer
      // characters than length, for example 1000 of 5000, means truncated.
      return data == null ? length > 0 : data.length() < length;
    }
  }

  /**
   * A CLOB to be loaded from a file in the given charset (the platform's one when null).
   */
  public static class FileClobInfo extends LobInfo {
    public final @NotNull File file;
    public final @Nullable String charset;

    public FileClobInfo(@NotNull File file, @Nullable String charset) {
      // The length is read from the file at construction, so later changes to the file are not
      // reflected.
      super(file.length());
      this.file = file;
      this.charset = charset;
    }

    @Override
    public boolean isTruncated() {
      return false;
    }
  }

  /**
   * A BLOB to be loaded from a file.
   */
  public static class FileBlobInfo extends LobInfo {
    public final @NotNull File file;

    public FileBlobInfo(@NotNull File file) {
      super(file.length());
      this.file = file;
    }

    @Override
    public boolean isTruncated() {
      return false;
    }
  }
}
