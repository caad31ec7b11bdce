// Stand-in for the host IDE's platform: the id of a plug-in (a part).
package com.intellij.openapi.extensions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PluginId implements Comparable<PluginId> {
  private static final Map<String, PluginId> ourIds = new ConcurrentHashMap<>();
  private final String myId;

  private PluginId(String id) { myId = id; }

  public static PluginId getId(String id) { return ourIds.computeIfAbsent(id, PluginId::new); }
  public String getIdString() { return myId; }
  @Override public int compareTo(PluginId o) { return myId.compareTo(o.myId); }
  @Override public String toString() { return myId; }
}
