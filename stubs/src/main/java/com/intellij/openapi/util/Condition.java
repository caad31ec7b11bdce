// Stand-in for the host IDE's platform: a yes/no test of a value, with only the members the parts call.
package com.intellij.openapi.util;

@FunctionalInterface
public interface Condition<T> {
  boolean value(T t);

  Condition<Object> NOT_NULL = object -> object != null;
  @SuppressWarnings("rawtypes")
  Condition TRUE = object -> true;
}
