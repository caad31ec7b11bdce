package com.intellij.javascript.nodejs.library.core;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.io.File;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Node.js core modules library of a project: the folder holding the core modules' sources (of the Node.js version the library
 * was configured for; none until it is), and which names are core modules.
 */
public class NodeCoreLibraryManager {
  /**
   * Set.of is immutable and would reject a duplicate name at class load. Lookups are exact and
   * case-sensitive.
   */
  private static final Set<String> CORE_MODULES = Set.of(
    "assert", "async_hooks", "buffer", "child_process", "cluster", "console", "constants", "crypto", "dgram", "diagnostics_channel",
    "dns", "domain", "events", "fs", "http", "http2", "https", "inspector", "module", "net", "os", "path", "perf_hooks", "process",
    "punycode", "querystring", "readline", "repl", "stream", "string_decoder", "sys", "timers", "tls", "trace_events", "tty", "url",
    "util", "v8", "vm", "wasi", "worker_threads", "zlib");

  /**
   * Volatile because it is set and read from different threads. Each method reads it once into a
   * local, so one call sees one folder.
   */
  private volatile File myCoreModulesDir;

  public static NodeCoreLibraryManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, NodeCoreLibraryManager.class);
  }

  /** The name is one of Node.js's core modules ("fs", "node:fs", "fs/promises"). */
  public static boolean isCoreModuleName(@NotNull String name) {
    // "node:" is stripped and everything from the first slash on is ignored: "node:fs/promises"
    // gives "fs".
    String module = name.startsWith("node:") ? name.substring("node:".length()) : name;
    int slash = module.indexOf('/');
    return CORE_MODULES.contains(slash < 0 ? module : module.substring(0, slash));
  }

  /** The file is one of a core modules library's sources. */
  public static boolean isAssociatedWithNodeCoreLibrary(@Nullable PsiFile file) {
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    // Decided by path alone: both "/nodejs/" and "/core-modules/" must appear. It is not tied to
    // the configured folder.
    return virtualFile != null && virtualFile.getPath().contains("/nodejs/") && virtualFile.getPath().contains("/core-modules/");
  }

  /** Sets the folder of the core modules' sources (the configured library's). */
  public void setCoreModulesDir(@Nullable File dir) {
    myCoreModulesDir = dir;
  }

  /** The source of the core module of the name ("fs" is fs.js of the folder), or null (no library configured, no such module). */
  @Nullable
  public VirtualFile findCoreModuleFileByName(@NotNull String name) {
    File dir = myCoreModulesDir;
    if (dir == null || !isCoreModuleName(name)) return null;
    // The subpath is kept, so "fs/promises" looks for fs/promises.js under the folder. The result
    // is null when that file is not there.
    String module = name.startsWith("node:") ? name.substring("node:".length()) : name;
    return LocalFileSystem.getInstance().findFileByIoFile(new File(dir, module + ".js"));
  }

  /** The file is a source of the configured core modules library. */
  public boolean isCoreModuleLibraryFile(@NotNull VirtualFile file) {
    File dir = myCoreModulesDir;
    VirtualFile root = dir == null ? null : LocalFileSystem.getInstance().findFileByIoFile(dir);
    // Strict: the folder itself is not a library file.
    return root != null && VfsUtilCore.isAncestor(root, file, true);
  }
}
