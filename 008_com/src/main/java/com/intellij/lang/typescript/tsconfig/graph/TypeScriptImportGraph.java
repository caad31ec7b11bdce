package com.intellij.lang.typescript.tsconfig.graph;

import com.intellij.lang.typescript.tsconfig.TypeScriptFileImports;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWithId;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * The files of a configuration (its root files) and every file they import, directly or not: the files that see each other.
 * Built once, when first asked.
 */
public final class TypeScriptImportGraph {
  /**
   * Numbers for files that have no file system id, keyed by path and shared by every graph, so one
   * path keeps one number while the class is loaded.
   */
  private static final ConcurrentHashMap<String, Integer> ourIds = new ConcurrentHashMap<>();
  private static final AtomicInteger ourNextId = new AtomicInteger(1);

  @NotNull private final TypeScriptFileImports myImports;
  private volatile Set<VirtualFile> myNodes;
  private volatile Set<Integer> myIds;

  public TypeScriptImportGraph(@NotNull TypeScriptFileImports imports) {
    myImports = imports;
  }

  /** The number that identifies the file (its file system id where it has one). */
  public static int getFileId(@NotNull VirtualFile file) {
    if (file instanceof VirtualFileWithId) return ((VirtualFileWithId)file).getId();
    // computeIfAbsent hands out each number once per path, even when two threads ask for a new
    // path at the same time.
    return ourIds.computeIfAbsent(file.getPath(), path -> ourNextId.getAndIncrement());
  }

  /** Builds the graph unless built (under a read action when asked). */
  public void initialize(boolean inReadAction) {
    // Checked without the lock so a built graph skips both the read action and the monitor; build
    // checks again under the lock.
    if (myNodes != null) return;
    if (inReadAction) ReadAction.run(this::build);
    else build();
  }

  private synchronized void build() {
    if (myNodes != null) return;
    Set<VirtualFile> nodes = new LinkedHashSet<>();
    Deque<VirtualFile> queue = new ArrayDeque<>(myImports.getRootFiles());
    while (!queue.isEmpty()) {
      VirtualFile file = queue.poll();
      // An invalid file is dropped together with everything reached only through it; a false add
      // means the file was already visited, which ends import cycles.
      if (!file.isValid() || !nodes.add(file)) continue;
      for (VirtualFile out : myImports.getOutFiles(file)) {
        // Only keeps the queue short: a file queued twice is still caught by the add above.
        if (!nodes.contains(out)) queue.add(out);
      }
    }
    Set<Integer> ids = ConcurrentHashMap.newKeySet();
    for (VirtualFile node : nodes) ids.add(getFileId(node));
    // Written before myNodes: callers test only myNodes, so once they see it set, the volatile
    // write order means myIds is set too.
    myIds = ids;
    myNodes = Collections.unmodifiableSet(nodes);
  }

  public boolean containsFile(@NotNull VirtualFile file) {
    initialize(true);
    return myNodes.contains(file);
  }

  public boolean containsId(int id) {
    initialize(true);
    return myIds.contains(id);
  }

  @NotNull
  public Set<VirtualFile> getNodes() {
    initialize(true);
    return myNodes;
  }

  @NotNull
  public TypeScriptFileImports getImports() {
    return myImports;
  }
}
