package com.intellij.database.dataSource.srcStorage.backend;

import com.intellij.database.dataSource.srcStorage.DbSrcStorageDsMetadata;
import com.intellij.database.util.ObjectPath;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.io.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The source storage of one data source: each object's source text as the database has it (the original content) with
 * its metadata, by the object's path. Flushing writes the texts into the storage's folder, if it has one: one file
 * {@code kind:name.sql} per object, in folders {@code kind:name} of its parents.
 */
public class DbSrcStorage {
  private static final Logger LOG = Logger.getInstance(DbSrcStorage.class);

  private final @NotNull String myDataSourceId;
  private final @Nullable File myRoot;
  /**
   * Kept in insertion order and keyed by ObjectPath equality.
   */
  private final Map<ObjectPath, Entry> myEntries = new LinkedHashMap<>();
  /**
   * Paths to write or delete at the next flush. Removals are marked too.
   */
  private final Set<ObjectPath> myChanged = new LinkedHashSet<>();

  public DbSrcStorage(@NotNull String dataSourceId, @Nullable File root) {
    myDataSourceId = dataSourceId;
    myRoot = root;
  }

  public @NotNull String getDataSourceId() {
    return myDataSourceId;
  }

  /**
   * Keeps the object's text (null: forgets it) with its metadata.
   */
  public synchronized void putOriginalContent(@NotNull ObjectPath path, byte @Nullable [] content,
                                              @NotNull DbSrcStorageDsMetadata.MetaData metaData) throws IOException {
    if (content == null) myEntries.remove(path);
    else myEntries.put(path, new Entry(content, metaData));
    myChanged.add(path);
  }

  /**
   * Forgets the object's text, and with {@code recursive} those of the objects under it.
   */
  public synchronized void dropObject(@NotNull ObjectPath path, boolean recursive) throws IOException {
    // Iterates over a copy of the keys because entries are removed inside the loop. With
    // recursive, only strict descendants of the path are removed besides the path itself.
    for (ObjectPath p : myEntries.keySet().toArray(new ObjectPath[0])) {
      if (p.equals(path) || recursive && isUnder(p, path)) {
        myEntries.remove(p);
        myChanged.add(p);
      }
    }
    // The path is marked even when it had no entry, so its file is still deleted on flush.
    myChanged.add(path);
  }

  public synchronized @Nullable DbSrcStorageDsMetadata.MetaData getMetaData(@NotNull ObjectPath path) {
    Entry entry = myEntries.get(path);
    return entry == null ? null : entry.metaData;
  }

  public synchronized byte @Nullable [] getOriginalContent(@NotNull ObjectPath path) {
    Entry entry = myEntries.get(path);
    return entry == null ? null : entry.content;
  }

  /**
   * Writes the texts changed since the last flush into the storage's folder (and deletes the files of those forgotten).
   */
  public void flushToFs(boolean async) {
    // Without a root nothing is written, and the changed set is kept rather than cleared.
    if (myRoot == null) return;
    Map<ObjectPath, byte[]> toWrite = new LinkedHashMap<>();
    // The snapshot is taken under the lock and the file I/O happens outside it. Changes made
    // meanwhile wait for the next flush.
    synchronized (this) {
      for (ObjectPath path : myChanged) {
        Entry entry = myEntries.get(path);
        toWrite.put(path, entry == null ? null : entry.content);
      }
      myChanged.clear();
    }
    for (Map.Entry<ObjectPath, byte[]> e : toWrite.entrySet()) {
      File file = getFile(e.getKey());
      try {
        if (e.getValue() == null) {
          FileUtil.delete(file);
          // Also deletes the kind:name folder beside the file, which holds the files of the
          // objects under it.
          FileUtil.delete(new File(file.getParentFile(), segment(e.getKey())));
        }
        else {
          FileUtil.writeToFile(file, e.getValue());
        }
      }
      catch (IOException ex) {
        // A failed write is only logged. The path has already left the changed set, so it is not
        // retried until it changes again.
        LOG.warn("Cannot write " + file, ex);
      }
    }
  }

  /**
   * The file that keeps the object's text.
   */
  public @NotNull File getFile(@NotNull ObjectPath path) {
    java.util.Deque<String> segments = new java.util.ArrayDeque<>();
    for (ObjectPath p = path.parent; p != null; p = p.parent) segments.addFirst(segment(p));
    // With no root, the file is given relative to a folder named by the data source id.
    File dir = myRoot == null ? new File(myDataSourceId) : myRoot;
    for (String s : segments) dir = new File(dir, s);
    // For example, table "a b" in schema s maps to <root>/<schema code>:s/<table code>:a+b.sql.
    return new File(dir, segment(path) + ".sql");
  }

  private static @NotNull String segment(@NotNull ObjectPath path) {
    return path.kind.code() + ":" + URLEncoder.encode(path.name, StandardCharsets.UTF_8);
  }

  private static boolean isUnder(@NotNull ObjectPath path, @NotNull ObjectPath parent) {
    // Checks strict ancestors only; a path is not counted as under itself.
    for (ObjectPath p = path.parent; p != null; p = p.parent) {
      if (p.equals(parent)) return true;
    }
    return false;
  }

  private static final class Entry {
    final byte[] content;
    final DbSrcStorageDsMetadata.MetaData metaData;

    Entry(byte[] content, DbSrcStorageDsMetadata.MetaData metaData) {
      this.content = content;
      this.metaData = metaData;
    }
  }
}
