/*
 * Static helpers that decide whether JavaScript files, paths and URLs belong to third-party
 * libraries, and map minified script names to their development builds. The three name-mapping
 * methods share one map of exact file names and one list of minification markers; each checks the
 * exact name first and only then the markers. Path checks walk VirtualFile parents upward, looking
 * for node_modules, bower_components or jspm_packages, and can stop at a given folder. Other
 * helpers resolve java.io files to virtual files with logged warnings, find content roots with
 * fallbacks, and build a project content scope that leaves out library files.
 */
package com.intellij.lang.javascript.library;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xml.util.HtmlUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSLibraryUtil {
  public static final Logger LOG = Logger.getInstance(JSLibraryUtil.class);
  /**
   * Checked with contains in this order, and the first match wins; replacing a match with "."
   * turns "jquery.min.js" into "jquery.js".
   */
  private static final String[] MIN_SUFFIXES = new String[] {".min.", "-min.", "-yui-compressed"};
  /**
   * Exact file names whose development build cannot be derived from a marker; filled only by the
   * static block and consulted before MIN_SUFFIXES.
   */
  private static final HashMap<String, String> MIN_TO_DEV_VERSION_MAP = new HashMap<>();
  public static final String NODE_MODULES = "node_modules";
  private static final String BOWER_COMPONENTS = "bower_components";
  private static final String JSPM_PACKAGES = "jspm_packages";

  public static final String[] LIBRARY_DIR_NAMES = {NODE_MODULES, BOWER_COMPONENTS, JSPM_PACKAGES};
  /**
   * The same names as an unmodifiable set, for lookups by directory name in getLibraryFolder.
   */
  public static final @NotNull Set<String> LIBRARY_ROOT_DIR_NAME_SET = Collections.unmodifiableSet(ContainerUtil.newHashSet(LIBRARY_DIR_NAMES));

  static {
    MIN_TO_DEV_VERSION_MAP.put("dojo.xd.js", "dojo.xd.js.uncompressed.js");
    MIN_TO_DEV_VERSION_MAP.put("dojo.js", "dojo.js.uncompressed.js");
    MIN_TO_DEV_VERSION_MAP.put("ext-core.js", "ext-core-debug.js");
    MIN_TO_DEV_VERSION_MAP.put("swfobject.js", "swfobject_src.js");
    MIN_TO_DEV_VERSION_MAP.put("webfont.js", "webfont_debug.js");
  }

  private static final String JS_EXT = ".js";
  private static final String[] HTTP_PREFIXES = new String[]{"http://", "https://"};

  private JSLibraryUtil() {
  }

  /**
   * True only when HtmlUtil sees a URL prefix and the location ends in ".js".
   */
  public static boolean containsLibURL(String location) {
    return HtmlUtil.hasHtmlPrefix(location) && location.endsWith(JS_EXT);
  }

  public static String getDevVersionLocation(@NotNull String location) {
    if (!location.endsWith(JS_EXT)) return location;
    final String oldFileName = extractFileName(location);
    String fileName = oldFileName;

    if (MIN_TO_DEV_VERSION_MAP.containsKey(fileName)) {
      return location.replace(oldFileName, MIN_TO_DEV_VERSION_MAP.get(fileName));
    }
    for (String minSuffix : MIN_SUFFIXES) {
      if (fileName.contains(minSuffix)) {
        fileName = oldFileName.replace(minSuffix, ".");
        return location.replace(oldFileName, fileName);
      }
    }

    return location;
  }

  public static String makeUniqueFileName(final String filePath, boolean adjustFileName) {
    String path = filePath;

    for (String prefix : HTTP_PREFIXES) {
      if (filePath.contains(prefix)) {
        path = filePath.replace(prefix, "http_");
        break;
      }
    }
    if (adjustFileName) {
      String fileName = extractFileName(filePath);
      if (MIN_TO_DEV_VERSION_MAP.containsKey(fileName)) {
        path = path.replace(fileName, MIN_TO_DEV_VERSION_MAP.get(fileName));
        return path.replace('/', '_').replace('\\', '_');
      }
      for (String minSuffix : MIN_SUFFIXES) {
        if (filePath.contains(minSuffix)) {
          path = path.replace(minSuffix, ".");
          return path.replace('/', '_').replace('\\', '_');
        }
      }
    }
    return path.replace('/', '_').replace('\\', '_');
  }

  /**
   * Uses the platform separator only when the string has no '/'; with no separator at all, the
   * whole string is treated as the name.
   */
  private static String extractFileName(final String filePath) {
    int fileSepIndex = filePath.lastIndexOf('/');
    if (fileSepIndex < 0) {
      fileSepIndex = filePath.lastIndexOf(File.separatorChar);
    }
    return fileSepIndex >= 0 ? filePath.substring(fileSepIndex + 1) : filePath;
  }


  /**
   * Strips a minification marker unless the exact name is in the map, then drops the last
   * extension. Examples: "jquery-1.9.min.js" becomes "jquery-1.9", and "dojo.js" becomes "dojo".
   */
  public static String getLibName(String location) {
    String libName = extractFileName(location);
    if (!MIN_TO_DEV_VERSION_MAP.containsKey(libName)) {
      for (String minSuffix : MIN_SUFFIXES) {
        if (libName.contains(minSuffix)) {
          libName = libName.replace(minSuffix, ".");
          break;
        }
      }
    }
    int dotIndex = libName.lastIndexOf('.');
    if (dotIndex >= 0) {
      libName = libName.substring(0, dotIndex);
    }
    return libName;
  }

  /**
   * The project base directory acts as the stop folder, so ancestors above the project are not
   * examined; with a null project the walk goes to the root.
   */
  public static boolean isProbableLibraryFile(@NotNull VirtualFile file, @Nullable Project project) {
    return isProbableLibraryFile(file,  project == null? null : project.getBaseDir());
  }

  public static boolean isProbableLibraryFile(@NotNull VirtualFile file) {
    return isPredefinedLibraryFile(file) || hasDirectoryInPath(file, LIBRARY_DIR_NAMES, null);
  }

  public static boolean isProbableLibraryFile(@NotNull VirtualFile file, @Nullable VirtualFile fileToStop) {
    return isPredefinedLibraryFile(file) || hasDirectoryInPath(file, LIBRARY_DIR_NAMES, fileToStop);
  }

  private static boolean isPredefinedLibraryFile(@NotNull VirtualFile file) {
    return JSCorePredefinedLibrariesProvider.getAllJSPredefinedLibraryFiles().contains(file);
  }

  /**
   * Returns the outermost library entry among nested libraryFolder directories, or file itself if
   * there is none. Example: for /p/node_modules/a/node_modules/b/i.js, the first candidate is
   * .../a/node_modules/b; the search then restarts at /p/node_modules/a, finds it, restarts at /p,
   * finds nothing, and returns /p/node_modules/a.
   */
  public static VirtualFile getTopLibraryFolder(@NotNull VirtualFile file, @NotNull String libraryFolder, @Nullable VirtualFile stopFolder) {
    VirtualFile currentTarget = file;
    VirtualFile current = file;

    while (true) {
      final VirtualFile candidate = getLibraryFolder(currentTarget, libraryFolder);
      // A candidate not strictly inside stopFolder ends the climb, and the previous result is
      // kept.
      if (candidate == null || (stopFolder != null && !VfsUtilCore.isAncestor(stopFolder, candidate, true))) {
        return current;
      }
      current = candidate;
      // The next search starts at the directory containing the library folder; at the filesystem
      // root there is none, so the loop ends.
      if (current.getParent() == null || current.getParent().getParent() == null) break;
      currentTarget = current.getParent().getParent();
    }

    return current;
  }


  /**
   * Starts from the parent, so fileOrDir itself never matches; the nearest ancestor with that
   * exact name wins.
   */
  public static @Nullable VirtualFile findAncestorLibraryDir(@NotNull VirtualFile fileOrDir, @NotNull String libraryName) {
    for (VirtualFile f = fileOrDir.getParent(); f != null; f = f.getParent()) {
      if (StringUtil.equals(libraryName, f.getNameSequence())) return f;
    }
    return null;
  }

  public static VirtualFile getLibraryFolder(@NotNull VirtualFile file) {
    return getLibraryFolder(file, LIBRARY_ROOT_DIR_NAME_SET);
  }

  public static VirtualFile getLibraryFolder(@NotNull VirtualFile file, @NotNull String parentLibraryFolder) {
    return getLibraryFolder(file, Collections.singleton(parentLibraryFolder));
  }

  /**
   * Returns the nearest node, which may be file itself, whose parent has one of the given names.
   * Example: /p/node_modules/x/lib/a.js yields /p/node_modules/x.
   */
  private static @Nullable VirtualFile getLibraryFolder(@NotNull VirtualFile file, @NotNull Set<String> parentLibraryFolders) {
    for (VirtualFile current = file; current != null; current = current.getParent()) {
      final VirtualFile parent = current.getParent();
      final CharSequence parentName = parent == null ? null : parent.getNameSequence();
      if (parentName != null && parentLibraryFolders.contains(parentName.toString())) {
        return current;
      }
    }

    return null;
  }

  public static boolean hasDirectoryInPath(@NotNull VirtualFile file,
                                           @NotNull String[] dirNames,
                                           @Nullable VirtualFile fileToStop) {
    // Only ancestors are tested, and the walk stops before fileToStop, so neither that folder nor
    // anything above it is checked; null means walking to the root.
    for (VirtualFile parent = file.getParent(); parent != null && !parent.equals(fileToStop); parent = parent.getParent()) {
      final CharSequence name = parent.getNameSequence();

      for (String dirName : dirNames) {
        if (StringUtil.equals(dirName, name)) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean hasDirectoryInPath(@NotNull VirtualFile file,
                                           @NotNull String directoryName,
                                           @Nullable VirtualFile fileToStop) {
    for (VirtualFile parent = file.getParent(); parent != null && !parent.equals(fileToStop); parent = parent.getParent()) {
      if (StringUtil.equals(directoryName, parent.getNameSequence())) {
        return true;
      }
    }
    return false;
  }

  /**
   * A purely textual check on whole path components: "/p/node_modules/x.js" matches, while
   * "/p/my_node_modules/x.js" does not.
   */
  public static boolean isProbableLibraryPath(@NotNull String file) {
    file = FileUtil.toSystemDependentName(file);

    for (String s: FileUtil.splitPath(file)) {
      if (ArrayUtil.contains(s, LIBRARY_DIR_NAMES)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Both failures are logged as warnings rather than thrown, and both lead to null.
   */
  public static @Nullable VirtualFile findFileByIoFile(@NotNull LocalFileSystem localFileSystem, @NotNull File ioFile) {
    if (!ioFile.isFile()) {
      LOG.warn("Cannot find " + ioFile.getAbsolutePath() + ", the installation is possibly broken.");
      return null;
    }

    VirtualFile file = localFileSystem.findFileByIoFile(ioFile);
    if (file != null) return file;

    LOG.warn("Cannot find virtual file for " + ioFile.getAbsolutePath());
    return null;
  }

  /**
   * Returns the node_modules directory itself, not its parent; a plain file named node_modules is
   * skipped and the search goes on upward.
   */
  public static @Nullable VirtualFile findUpClosestNodeModulesResolveRoot(@NotNull VirtualFile file) {
    for (VirtualFile parent = file.getParent(); parent != null; parent = parent.getParent()) {
      VirtualFile nodeModulesDir = parent.findChild(NODE_MODULES);
      if (nodeModulesDir != null && nodeModulesDir.isDirectory()) {
        return nodeModulesDir;
      }
    }

    return null;
  }

  /**
   * Looks the file up through its file URL. A malformed URL is logged as an error, while a missing
   * file, or an invalid one when includeInvalid is false, is logged as a warning; both return
   * null.
   */
  public static @Nullable VirtualFile findFileByIO(final @NotNull File ioFile, boolean includeInvalid) {

    URL libFileUrl = null;
    try {
      libFileUrl = ioFile.toURI().toURL();
    }
    catch (MalformedURLException e) {
    }
    if (libFileUrl == null) {
      LOG.error("Cannot find "+ ioFile.getName() +", the installation is possibly broken.");
      return null;
    }
    VirtualFile file = VfsUtil.findFileByURL(libFileUrl);
    if (file == null || (!includeInvalid && !file.isValid())) {
      LOG.warn("Cannot find virtual file "+ ioFile.getName() + " by url " + libFileUrl.toExternalForm());
      file = null;
    }
    return file;
  }

  @Contract("_, null, _-> null")
  public static @Nullable VirtualFile cacheFile(@NotNull String libFileName,
                                                @Nullable VirtualFile file,
                                                @NotNull Map<String, Ref<VirtualFile>> cache) {
    // A null file is still stored, wrapped in a Ref, so the key is present after the call.
    cache.put(libFileName, Ref.create(file));

    return file;
  }

  @Contract("_, null -> null")
  public static VirtualFile getContentRootForFile(@NotNull Project project, @Nullable VirtualFile file) {
    return getContentRootForFile(ProjectFileIndex.getInstance(project), file);
  }

  /**
   * Tries three lookups in turn: the file, then its parent, then, for library files, the directory
   * that holds the library source root.
   */
  @Contract("_, null -> null")
  public static VirtualFile getContentRootForFile(@NotNull ProjectFileIndex fileIndex, @Nullable VirtualFile file) {
    if (file == null) return null;

    VirtualFile contentRoot = fileIndex.getContentRootForFile(file, false);
    if (contentRoot == null) {
      // From here on, file refers to the parent, and the library check below is applied to it.
      file = file.getParent();
      if (file != null) {
        contentRoot = fileIndex.getContentRootForFile(file, false);
      }
    }

    if (contentRoot == null && file != null && fileIndex.isInLibrary(file)) {
      VirtualFile sourceRoot = fileIndex.getSourceRootForFile(file);
      file = sourceRoot != null ? sourceRoot.getParent() : null;
      if (file != null) {
        contentRoot = fileIndex.getContentRootForFile(file, false);
      }
    }

    return contentRoot;
  }

  /**
   * Intersects the project content scope with a filter that rejects invalid files, directories,
   * files under library directories or predefined libraries, and anything the index marks as
   * library.
   */
  public static @NotNull GlobalSearchScope getContentScopeWithoutLibraries(@NotNull final Project project) {
    GlobalSearchScope scope = ProjectScope.getContentScope(project);
    final ProjectFileIndex fileIndex = ProjectFileIndex.getInstance(project);
    @NotNull GlobalSearchScope intersectWith = scope.intersectWith(new GlobalSearchScope() {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        // The scope never matches directories.
        return file.isValid() && !file.isDirectory() && !JSLibraryUtil.isProbableLibraryFile(file) && !fileIndex.isInLibrary(file);
      }

      @Override
      public boolean isSearchInModuleContent(@NotNull Module aModule) {
        return true;
      }

      @Override
      public boolean isSearchInLibraries() {
        return false;
      }
    });
    return intersectWith;
  }

  /**
   * Library directory names are checked only between the file and its content root, so a
   * node_modules directory above the root, or the root itself, does not count.
   */
  public static boolean isUnderContentRootsAndOutsideOfLibraryRoots(@NotNull Project project, @NotNull VirtualFile file) {
    final VirtualFile contentRoot = ProjectFileIndex.getInstance(project).getContentRootForFile(file, false);
    return contentRoot != null && !hasDirectoryInPath(file, LIBRARY_DIR_NAMES, contentRoot);
  }
}
