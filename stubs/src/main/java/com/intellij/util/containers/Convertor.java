// Stand-in for the host IDE's platform: turns one value into another.
package com.intellij.util.containers;

public interface Convertor<Src, Dst> {
  Dst convert(Src o);
}
