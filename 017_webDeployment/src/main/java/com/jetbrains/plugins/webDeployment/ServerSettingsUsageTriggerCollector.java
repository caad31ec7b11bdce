package com.jetbrains.plugins.webDeployment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Counts what users do on the deployment servers settings page (statistics group deployment.server.settings).
 */
public final class ServerSettingsUsageTriggerCollector {
  public static final String GROUP_ID = "deployment.server.settings";
  /**
   * Counts live in memory for this run only; merge on the concurrent map loses no increment
   * between threads.
   */
  private static final Map<String, Integer> ourCounts = new ConcurrentHashMap<>();

  private ServerSettingsUsageTriggerCollector() {
  }

  public static void trigger(@NotNull String feature) {
    ourCounts.merge(feature, 1, Integer::sum);
  }

  /** How often the feature was triggered while the program ran. */
  public static int getCount(@NotNull String feature) {
    return ourCounts.getOrDefault(feature, 0);
  }
}
