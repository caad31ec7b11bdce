// Stand-in for the host IDE's platform: a function whose result is never null.
package com.intellij.util;

@FunctionalInterface
public interface NotNullFunction<Param, Result> extends NullableFunction<Param, Result> {
}
