package com.jetbrains.python.remote;

import com.intellij.util.PathMapper;
import com.intellij.util.PathMappingSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Path mappings of a remote interpreter's run, kept by kind. A path is mapped by the kinds in the order of PyPathMappingType
 * (the user's mappings first, the helpers last); within a kind the mapping with the longest root that covers the path wins.
 */
public class PyRemotePathMapper implements PathMapper {
  /** Where a mapping comes from; the order is the order mappings are tried in. */
  public enum PyPathMappingType {
    USER_DEFINED, REPLICATED_FOLDER, SYS_PATH, SKELETONS, HELPERS
  }

  /**
   * EnumMap iterates kinds in declaration order. A list exists only for a kind with at least one
   * mapping, so isEmpty is true exactly when nothing was added.
   */
  private final Map<PyPathMappingType, List<PathMappingSettings.PathMapping>> myMappings = new EnumMap<>(PyPathMappingType.class);

  /** A copy of the mapper (an empty mapper for null). */
  @NotNull
  public static PyRemotePathMapper cloneMapper(@Nullable PyRemotePathMapper mapper) {
    PyRemotePathMapper clone = new PyRemotePathMapper();
    if (mapper != null) {
      for (Map.Entry<PyPathMappingType, List<PathMappingSettings.PathMapping>> entry : mapper.myMappings.entrySet()) {
        clone.addAll(entry.getValue(), entry.getKey());
      }
    }
    return clone;
  }

  /** A mapper of the settings' mappings, of that kind. */
  @NotNull
  public static PyRemotePathMapper fromSettings(@NotNull PathMappingSettings settings, @NotNull PyPathMappingType type) {
    PyRemotePathMapper mapper = new PyRemotePathMapper();
    mapper.addAll(settings.getPathMappings(), type);
    return mapper;
  }

  public void addMapping(@Nullable String local, @Nullable String remote, @NotNull PyPathMappingType type) {
    // A null or empty side makes this a no-op.
    addAll(List.of(new PathMappingSettings.PathMapping(local, remote)), type);
  }

  /** Adds the mappings of the kind; empty ones (no local or no remote folder) are left out. */
  public void addAll(@NotNull Collection<PathMappingSettings.PathMapping> mappings, @NotNull PyPathMappingType type) {
    for (PathMappingSettings.PathMapping mapping : mappings) {
      if (isEmpty(mapping.getLocalRoot()) || isEmpty(mapping.getRemoteRoot())) continue;
      // Stored as a new PathMapping, so the mapper holds its own objects rather than the caller's.
      myMappings.computeIfAbsent(type, t -> new ArrayList<>()).add(new PathMappingSettings.PathMapping(mapping.getLocalRoot(), mapping.getRemoteRoot()));
    }
  }

  @NotNull
  public List<PathMappingSettings.PathMapping> getMappings(@NotNull PyPathMappingType type) {
    // This is the mapper's own list; for a kind with none it is List.of(), which rejects
    // additions.
    return myMappings.getOrDefault(type, List.of());
  }

  @Override
  public boolean isEmpty() { return myMappings.isEmpty(); }

  @Override
  public boolean canReplaceLocal(String localPath) { return find(localPath, true) != null; }

  @Override
  public String convertToLocal(String remotePath) {
    PathMappingSettings.PathMapping mapping = find(remotePath, false);
    // Paths that no mapping covers come back unchanged, null included.
    return mapping == null ? remotePath : mapping.mapToLocal(remotePath);
  }

  @Override
  public boolean canReplaceRemote(String remotePath) { return find(remotePath, false) != null; }

  @Override
  public String convertToRemote(String localPath) {
    PathMappingSettings.PathMapping mapping = find(localPath, true);
    return mapping == null ? localPath : mapping.mapToRemote(localPath);
  }

  @Nullable
  private PathMappingSettings.PathMapping find(String path, boolean local) {
    if (path == null) return null;
    // The first kind with any covering mapping decides, even if a later kind has a longer root.
    for (PyPathMappingType type : PyPathMappingType.values()) {
      PathMappingSettings.PathMapping best = null;
      for (PathMappingSettings.PathMapping mapping : getMappings(type)) {
        if (!(local ? mapping.canReplaceLocal(path) : mapping.canReplaceRemote(path))) continue;
        String root = local ? mapping.getLocalRoot() : mapping.getRemoteRoot();
        // Strictly longer, so on a tie the mapping added first stays. For example,
        // /home/u/p/lib/a.py under roots /home/u/p and /home/u/p/lib maps by /home/u/p/lib.
        if (best == null || root.length() > (local ? best.getLocalRoot() : best.getRemoteRoot()).length()) best = mapping;
      }
      if (best != null) return best;
    }
    return null;
  }

  private static boolean isEmpty(String s) { return s == null || s.isEmpty(); }
}
