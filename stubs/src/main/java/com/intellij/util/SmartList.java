// Stand-in for the host IDE's platform: a list that is small while it holds one element (here a plain array list).
package com.intellij.util;

import java.util.ArrayList;

public class SmartList<E> extends ArrayList<E> {
  public SmartList() { }
  public SmartList(E element) { add(element); }
  public SmartList(java.util.Collection<? extends E> elements) { super(elements); }
}
