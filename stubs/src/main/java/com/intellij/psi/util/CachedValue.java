// Stand-in for the host IDE's platform: a value kept until what it depends on changes.
package com.intellij.psi.util;

/**
 * hasUpToDateValue answers false unless overridden, unlike the platform, which reports whether a
 * fresh value is kept.
 */
public interface CachedValue<T> {
  T getValue();

  /** Whether a value was computed and what it depends on has not changed since. */
  default boolean hasUpToDateValue() { return false; }
}
