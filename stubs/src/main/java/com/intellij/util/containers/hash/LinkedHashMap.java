// Stand-in for the host IDE's platform: a map keeping its keys in the order they were put.
package com.intellij.util.containers.hash;

public class LinkedHashMap<K, V> extends java.util.LinkedHashMap<K, V> {
}
