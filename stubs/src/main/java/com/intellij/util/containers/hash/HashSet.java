// Stand-in for the host IDE's platform: the host's own hash set (here the plain one).
package com.intellij.util.containers.hash;

public class HashSet<E> extends java.util.HashSet<E> {
  public HashSet() { }
}
