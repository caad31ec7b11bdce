// Stand-in for the host IDE's platform: a three-argument function.
package com.intellij.util;

public interface TripleFunction<Param1, Param2, Param3, Result> {
  Result fun(Param1 param1, Param2 param2, Param3 param3);
}
