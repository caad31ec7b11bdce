// Stand-in for the host IDE's platform: a function whose result may be null.
package com.intellij.util;

@FunctionalInterface
public interface NullableFunction<Param, Result> extends Function<Param, Result> {
}
