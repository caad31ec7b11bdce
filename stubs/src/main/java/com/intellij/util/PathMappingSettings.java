// Stand-in for the host IDE's platform: pairs of a local folder and a remote one; a path below a mapped folder is mapped by the
// first pair that covers it.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class PathMappingSettings implements PathMapper {
  private List<PathMapping> myPathMappings;

  public PathMappingSettings() { this(new ArrayList<>()); }

  public PathMappingSettings(List<PathMapping> pathMappings) { myPathMappings = new ArrayList<>(pathMappings); }

  public List<PathMapping> getPathMappings() { return myPathMappings; }

  public void setPathMappings(List<PathMapping> pathMappings) { myPathMappings = new ArrayList<>(pathMappings); }

  public void add(PathMapping mapping) { myPathMappings.add(mapping); }

  public void addAll(Collection<PathMapping> mappings) { myPathMappings.addAll(mappings); }

  @Override
  public boolean isEmpty() { return myPathMappings.isEmpty(); }

  @Override
  public boolean canReplaceLocal(String localPath) {
    for (PathMapping mapping : myPathMappings) if (mapping.canReplaceLocal(localPath)) return true;
    return false;
  }

  @Override
  public String convertToLocal(String remotePath) {
    for (PathMapping mapping : myPathMappings) if (mapping.canReplaceRemote(remotePath)) return mapping.mapToLocal(remotePath);
    return remotePath;
  }

  @Override
  public boolean canReplaceRemote(String remotePath) {
    for (PathMapping mapping : myPathMappings) if (mapping.canReplaceRemote(remotePath)) return true;
    return false;
  }

  @Override
  public String convertToRemote(String localPath) {
    for (PathMapping mapping : myPathMappings) if (mapping.canReplaceLocal(localPath)) return mapping.mapToRemote(localPath);
    return localPath;
  }

  /** One local folder and the remote folder it stands for (paths with '/', no trailing slash needed). */
  public static class PathMapping {
    private String myLocalRoot;
    private String myRemoteRoot;

    public PathMapping() { }

    public PathMapping(String localRoot, String remoteRoot) {
      myLocalRoot = localRoot;
      myRemoteRoot = remoteRoot;
    }

    public String getLocalRoot() { return myLocalRoot; }
    public void setLocalRoot(String localRoot) { myLocalRoot = localRoot; }
    public String getRemoteRoot() { return myRemoteRoot; }
    public void setRemoteRoot(String remoteRoot) { myRemoteRoot = remoteRoot; }

    public boolean isEmpty() { return isEmpty(myLocalRoot) && isEmpty(myRemoteRoot); }

    /** True when the path is the local folder or lies below it. */
    public boolean canReplaceLocal(String localPath) { return isBelow(norm(localPath), norm(myLocalRoot)); }

    public boolean canReplaceRemote(String remotePath) { return isBelow(norm(remotePath), norm(myRemoteRoot)); }

    public String mapToRemote(String localPath) { return join(norm(myRemoteRoot), norm(localPath).substring(norm(myLocalRoot).length())); }

    public String mapToLocal(String remotePath) { return join(norm(myLocalRoot), norm(remotePath).substring(norm(myRemoteRoot).length())); }

    private static boolean isEmpty(String s) { return s == null || s.isEmpty(); }

    private static String norm(String path) {
      if (path == null) return "";
      String p = path.replace('\\', '/');
      return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    private static boolean isBelow(String path, String root) {
      if (root.isEmpty()) return false;
      return path.equals(root) || path.startsWith(root.endsWith("/") ? root : root + "/");
    }

    private static String join(String root, String rest) {
      if (rest.isEmpty()) return root;
      if (!rest.startsWith("/")) rest = "/" + rest;
      return root.endsWith("/") ? root + rest.substring(1) : root + rest;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof PathMapping && Objects.equals(myLocalRoot, ((PathMapping)o).myLocalRoot) &&
             Objects.equals(myRemoteRoot, ((PathMapping)o).myRemoteRoot);
    }

    @Override
    public int hashCode() { return Objects.hash(myLocalRoot, myRemoteRoot); }

    @Override
    public String toString() { return myLocalRoot + " -> " + myRemoteRoot; }
  }
}
