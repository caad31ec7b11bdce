// Stand-in for the host IDE's platform: the host's own hash map (here the plain one).
package com.intellij.util.containers.hash;

public class HashMap<K, V> extends java.util.HashMap<K, V> {
  public HashMap() { }
}
