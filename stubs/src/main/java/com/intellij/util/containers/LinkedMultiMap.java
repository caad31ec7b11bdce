// Stand-in for the host IDE's platform: a multi-map that keeps its keys in the order they were first put.
package com.intellij.util.containers;

public class LinkedMultiMap<K, V> extends MultiMap<K, V> {
}
