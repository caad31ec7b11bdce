// Stand-in for the host IDE's platform: how a map of ContainerUtil.newTroveMap tells its keys apart.
package com.intellij.util.containers;

public interface HashingStrategy<T> {
  int hashCode(T object);

  boolean equals(T o1, T o2);
}
