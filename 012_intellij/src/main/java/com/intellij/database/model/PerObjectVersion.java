package com.intellij.database.model;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The version of what an introspector reads, per kind of object: a model read by an older version of an object's
 * reading is read again. Every kind starts at version 1.
 */
public class PerObjectVersion {
  private final Map<ObjectKind, Integer> myVersions = new HashMap<>();

  public int get(@NotNull ObjectKind kind) {
    // A kind never set reads as 1.
    return myVersions.getOrDefault(kind, 1);
  }

  /**
   * Only subclasses can raise a kind's version.
   */
  protected void set(@NotNull ObjectKind kind, int version) {
    myVersions.put(kind, version);
  }
}
