// Stand-in for the host IDE's platform: a one-argument function, with only the members the parts call.
package com.intellij.util;

@FunctionalInterface
public interface Function<Param, Result> {
  Result fun(Param param);

  /** A function from a type to itself. */
  interface Mono<T> extends Function<T, T> { }
}
