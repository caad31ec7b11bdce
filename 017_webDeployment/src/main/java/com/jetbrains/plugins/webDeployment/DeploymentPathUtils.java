package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.VFS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paths of deployment ('/'-separated, local and remote alike) and the walk of a local folder into transfer operations.
 */
public final class DeploymentPathUtils {
  private DeploymentPathUtils() {
  }

  /** What a walk of a local folder left out: the errors met and the excluded paths. */
  public static final class ErrorsAndExclusions {
    private final List<String> myErrors = new ArrayList<>();
    private final List<String> myPaths = new ArrayList<>();

    public List<String> getReadOnlyErrors() {
      return Collections.unmodifiableList(myErrors);
    }

    public List<String> getReadOnlyPaths() {
      return Collections.unmodifiableList(myPaths);
    }
  }

  @NotNull
  public static String toSystemIndependent(@NotNull String path) {
    // Only backslashes change; doubled slashes and drive letters stay as they are.
    return path.replace('\\', '/');
  }

  /** The child path below the parent: "/a" and "b/c" give "/a/b/c"; an empty child gives the parent. */
  @NotNull
  public static String join(@NotNull String parent, @Nullable String child) {
    // One trailing slash of the parent and all leading slashes of the child are dropped, so "/a/"
    // and "//b" give "/a/b".
    String p = StringUtil.trimEnd(toSystemIndependent(parent), "/");
    String c = StringUtil.trimLeading(toSystemIndependent(StringUtil.notNullize(child)), '/');
    // An empty child gives the parent, or "/" when the parent was "" or "/".
    if (c.isEmpty()) return p.isEmpty() ? "/" : p;
    return p + "/" + c;
  }

  /** True when the path is the ancestor or lies below it. */
  public static boolean isAncestor(@NotNull String ancestor, @NotNull String path, boolean caseSensitive) {
    String a = StringUtil.trimEnd(toSystemIndependent(ancestor), "/");
    String p = toSystemIndependent(path);
    if (!caseSensitive) {
      a = a.toLowerCase();
      p = p.toLowerCase();
    }
    // Comparing with a + "/" keeps "/ab" from counting as below "/a"; an ancestor of "" or "/"
    // covers every absolute path.
    return p.equals(a) || p.startsWith(a + "/") || a.isEmpty() && p.startsWith("/");
  }

  /** The path relative to the ancestor ("" for the ancestor itself). */
  @NotNull
  public static String getRelativePath(@NotNull String ancestor, @NotNull String path) {
    String a = StringUtil.trimEnd(toSystemIndependent(ancestor), "/");
    String p = toSystemIndependent(path);
    // The check here is always case-sensitive, so a path differing only in case throws.
    if (!isAncestor(a, p, true)) throw new IllegalArgumentException(path + " is not below " + ancestor);
    // "/a" and "/a/b/c" give "b/c"; "/a" and "/a" give "".
    return StringUtil.trimLeading(p.substring(a.length()), '/');
  }

  /** The local file or folder of the path, or null when it cannot be resolved. */
  @Nullable
  public static FileObject getLocalFile(@Nullable String path) {
    if (path == null) return null;
    try {
      // File.toURI makes a relative path absolute against the working directory.
      return VFS.getManager().resolveFile(new File(path).toURI());
    }
    catch (FileSystemException e) {
      return null;
    }
  }

  /** True when the name matches one of the mask's patterns (separated by ';', '*' for any characters, '?' for one). */
  public static boolean isExcludedByMask(@NotNull String name, @Nullable String mask) {
    // A null or empty mask excludes nothing.
    if (StringUtil.isEmpty(mask)) return false;
    for (String pattern : mask.split(";")) {
      pattern = pattern.trim();
      if (pattern.isEmpty()) continue;
      // The pattern is quoted and only * and ? reopen the quote: "*.min.js" becomes
      // \Q\E.*\Q.min.js\E. matches needs the whole name, so "*.js" does not match "a.json".
      String regex = Pattern.quote(pattern).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
      if (name.matches(regex)) return true;
    }
    return false;
  }

  /**
   * Adds the operations that upload the local file or folder to the context's server: a folder is created (when it has content or
   * empty folders are created), a file copied, down the tree. Names matched by the exclude mask and paths excluded locally or on
   * the server are left out and listed; a path without a mapping is an error.
   */
  @NotNull
  public static ErrorsAndExclusions processOutgoing(@NotNull FileObject source, @NotNull List<TransferOperation> operations,
                                                    @NotNull ExecutionContext context) throws FileSystemException {
    ErrorsAndExclusions result = new ErrorsAndExclusions();
    collectOutgoing(source, operations, context, result);
    return result;
  }

  private static void collectOutgoing(FileObject source, List<TransferOperation> operations, ExecutionContext context,
                                      ErrorsAndExclusions result) throws FileSystemException {
    // Checks run in order: mask on the base name, mapping, remote exclusion. An excluded folder is
    // not walked, so nothing below it is listed.
    String localPath = toSystemIndependent(source.getName().getPath());
    PublishConfig config = context.getConfig();
    WebServerConfig server = context.getServer().computeWebServerConfig();
    if (isExcludedByMask(source.getName().getBaseName(), config.getExcludeMask())) {
      result.myPaths.add(localPath);
      return;
    }
    Pair<DeploymentPathMapping, Boolean> mapping = config.getNearestMappingForLocal(localPath, false, true, false, server);
    if (mapping.first == null) {
      // A TRUE second marks the path as excluded locally: it is listed, not reported as an error.
      if (Boolean.TRUE.equals(mapping.second)) result.myPaths.add(localPath);
      else result.myErrors.add(WDBundle.message("no.mapping.for.0", localPath));
      return;
    }
    WebServerConfig.RemotePath target = mapping.first.mapToDeployPath(localPath, server);
    if (PublishConfig.isRemotePathExcluded(target, server, config)) {
      result.myPaths.add(target.path);
      return;
    }
    if (source.getType() == FileType.FOLDER) {
      FileObject[] children = source.getChildren();
      // The folder's operation is added before its children's, so it exists before content is
      // copied in; an empty folder is created only when the options ask.
      if (children.length > 0 || config.isCreateEmptyDirectories()) operations.add(new TransferOperation.CreateFolder(target));
      for (FileObject child : children) collectOutgoing(child, operations, context, result);
    }
    else if (source.getType() == FileType.FILE) {
      operations.add(new TransferOperation.Copy(source, target));
    }
  }
}
