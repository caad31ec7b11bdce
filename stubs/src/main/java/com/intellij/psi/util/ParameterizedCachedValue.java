// Stand-in for the host IDE's platform: a value kept until what it depends on changes, computed for a parameter.
package com.intellij.psi.util;

@FunctionalInterface
public interface ParameterizedCachedValue<T, P> {
  T getValue(P param);
}
