// Stand-in for the host IDE's platform: a condition on an object (an element, a string ...), built from chained conditions.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public interface ElementPattern<T> {
  boolean accepts(Object o);
  boolean accepts(Object o, ProcessingContext context);
}
