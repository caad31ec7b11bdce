package com.intellij.lang.typescript.library;

import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig.LanguageTarget;
import com.intellij.lang.typescript.tsconfig.graph.TypeScriptImportGraph;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import gnu.trove.TIntHashSet;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One set of TypeScript's standard library files: the "lib*.d.ts" files beside a typescript package's service files, either the
 * bundled package (beside the language service starter) or the project's own service directory.
 */
public class TypeScriptLibraries {
  /**
   * Matches "/// <reference lib="es2015.core" />" and captures es2015.core; either quote, spaces
   * around "=" allowed.
   */
  private static final Pattern REFERENCE_LIB = Pattern.compile("///\\s*<reference\\s+lib\\s*=\\s*[\"']([^\"']+)[\"']");

  @Nullable
  private final VirtualFile myDirectory;
  private final boolean myBundled;
  /** File name -> library file. */
  @NotNull
  private final Map<String, VirtualFile> myLibs = new LinkedHashMap<>();
  private final long myModificationId;
  /** Library file -> the names of the library files it references (read once: every look-up in the indexes asks them). */
  @NotNull
  private final Map<VirtualFile, List<String>> myReferencedLibNames = new java.util.concurrent.ConcurrentHashMap<>();

  /** The bundled library. */
  public TypeScriptLibraries() {
    // The bundled package sits in "typescript" under the starter's folder; where it is missing,
    // the set is empty.
    this(LocalFileSystem.getInstance().findFileByIoFile(new File(JSLanguageServiceUtil.getPluginStarterDirectory(), "typescript")), true);
  }

  /** The library files of the folder (none where it is null or gone). */
  public TypeScriptLibraries(@Nullable VirtualFile directory, boolean bundled) {
    myDirectory = directory;
    myBundled = bundled;
    // Seeded from the path so two folders with no library files still differ.
    long modificationId = directory == null ? 0 : directory.getPath().hashCode();
    if (directory != null && directory.isValid()) {
      for (VirtualFile child : directory.getChildren()) {
        String name = child.getName();
        // Only plain files named lib.*.d.ts; other declarations and subfolders are skipped.
        if (!child.isDirectory() && name.startsWith("lib.") && name.endsWith(".d.ts")) {
          myLibs.put(name, child);
          // Each file's name and stamp are mixed in, so adding, removing, renaming or editing a
          // library file changes the id.
          modificationId = 31 * modificationId + name.hashCode() + child.getModificationStamp();
        }
      }
    }
    myModificationId = modificationId;
  }

  /** The same folder read again. */
  @NotNull
  public TypeScriptLibraries copy() {
    // A new instance reads the folder again rather than sharing this one's map and cache.
    return new TypeScriptLibraries(myDirectory, myBundled);
  }

  @Nullable
  public VirtualFile getDirectory() {
    return myDirectory;
  }

  public boolean isBundled() {
    return myBundled;
  }

  /** Changes when the folder's library files (names or contents) change. */
  public long getModificationId() {
    return myModificationId;
  }

  /** Whether the folder and every library file still exist. */
  public boolean isValid() {
    if (myDirectory != null && !myDirectory.isValid()) return false;
    for (VirtualFile file : myLibs.values()) {
      if (!file.isValid()) return false;
    }
    return true;
  }

  @NotNull
  public Collection<VirtualFile> getAllLibs() {
    return Collections.unmodifiableCollection(myLibs.values());
  }

  @NotNull
  public TIntHashSet getAllIds() {
    TIntHashSet ids = new TIntHashSet();
    for (VirtualFile file : myLibs.values()) {
      ids.add(TypeScriptImportGraph.getFileId(file));
    }
    return ids;
  }

  public boolean includeFile(@NotNull VirtualFile file) {
    return myLibs.containsValue(file);
  }

  public boolean includeFileWithName(@NotNull String fileName) {
    return myLibs.containsKey(fileName);
  }

  /** The library file of a short name ("es2015.core" is "lib.es2015.core.d.ts"; a full file name is taken as is). */
  @Nullable
  public VirtualFile getLibraryByName(@NotNull String name) {
    // Lowered first, so "ES2015" and "es2015" find the same file.
    String lowerCase = name.toLowerCase();
    VirtualFile file = myLibs.get(lowerCase);
    // Tried as a full file name first, then as a short one: "dom" gives "lib.dom.d.ts".
    return file != null ? file : myLibs.get("lib." + lowerCase + ".d.ts");
  }

  /** The target's library file and those it references ("/// <reference lib=...>"), none for no target. */
  @NotNull
  public Set<VirtualFile> getLibsForTarget(@NotNull Project project, @Nullable LanguageTarget target) {
    return target == null ? Collections.emptySet() : getLibraries(project, target.libName);
  }

  /** The named library file and those it references, in turn. */
  @NotNull
  public Set<VirtualFile> getLibraries(@NotNull Project project, @NotNull String name) {
    Set<VirtualFile> result = new LinkedHashSet<>();
    Deque<String> names = new ArrayDeque<>();
    names.add(name);
    while (!names.isEmpty()) {
      // Breadth first: the named file comes first in the result, then the files it references, in
      // order.
      VirtualFile file = getLibraryByName(names.poll());
      // An unknown name is skipped, and a file already taken is not expanded again, so cyclic
      // references end.
      if (file == null || !result.add(file)) continue;
      // Each file's references are read once and kept; later look-ups do not read the file again.
      names.addAll(myReferencedLibNames.computeIfAbsent(file, TypeScriptLibraries::getReferencedLibNames));
    }
    return result;
  }

  /** The files to refresh from the disk: the folder. */
  @NotNull
  public List<VirtualFile> getFilesToRefresh() {
    return myDirectory == null ? Collections.emptyList() : Collections.singletonList(myDirectory);
  }

  @NotNull
  private static List<String> getReferencedLibNames(@NotNull VirtualFile file) {
    List<String> names = new java.util.ArrayList<>();
    try {
      // Read as UTF-8; a file that cannot be read counts as referencing nothing.
      Matcher matcher = REFERENCE_LIB.matcher(new String(file.contentsToByteArray(), StandardCharsets.UTF_8));
      while (matcher.find()) names.add(matcher.group(1));
    }
    catch (IOException ignored) {
    }
    return names;
  }
}
