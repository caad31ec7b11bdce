package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The order servers and groups are listed in: those the project has mappings for first, then project-level before IDE-level,
 * then by name (ignoring case).
 */
public final class GroupedServersComparer {
  /** What the order looks at of a server or group. */
  public interface ComparisonWrapper {
    @Nullable
    String getName();

    boolean isConfigured(@NotNull PublishConfig config, boolean deploymentOnly);

    boolean isProjectLevel();

    boolean isGroup();
  }

  private GroupedServersComparer() {
  }

  /**
   * Example: a configured IDE-level "b" sorts before an unconfigured project-level "a". A null
   * name compares as empty, so it sorts before named entries at the same level.
   */
  public static int compareServers(@NotNull ComparisonWrapper o1, @NotNull ComparisonWrapper o2, @NotNull PublishConfig config) {
    boolean configured1 = o1.isConfigured(config, false);
    boolean configured2 = o2.isConfigured(config, false);
    if (configured1 != configured2) return configured1 ? -1 : 1;
    if (o1.isProjectLevel() != o2.isProjectLevel()) return o1.isProjectLevel() ? -1 : 1;
    return StringUtil.notNullize(o1.getName()).compareToIgnoreCase(StringUtil.notNullize(o2.getName()));
  }
}
