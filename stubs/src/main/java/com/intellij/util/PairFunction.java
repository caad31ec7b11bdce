// Stand-in for the host IDE's platform: a function of two arguments.
package com.intellij.util;

@FunctionalInterface
public interface PairFunction<Arg1, Arg2, ResultType> {
  ResultType fun(Arg1 t, Arg2 v);
}
