// Stand-in for the host IDE's platform: takes a value that may be null.
package com.intellij.util;

public interface NullableConsumer<T> extends Consumer<T> {
}
