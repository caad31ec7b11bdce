// Stand-in for the host IDE's platform: processors for common walks.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashSet;
import java.util.Set;

public final class CommonProcessors {
  private CommonProcessors() { }

  /** A processor that hands every value to the consumer and never stops the walk. */
  @NotNull
  public static <T> Processor<T> processAll(@NotNull java.util.function.Consumer<? super T> consumer) {
    return t -> {
      consumer.accept(t);
      return true;
    };
  }

  /** Hands each value once to the delegate: a value equal to one already seen is skipped (and the walk goes on). */
  public static class UniqueProcessor<T> implements Processor<T> {
    private final Set<T> mySeen = new HashSet<>();
    private final Processor<? super T> myDelegate;

    public UniqueProcessor(@NotNull Processor<? super T> delegate) {
      myDelegate = delegate;
    }

    @Override
    public boolean process(T t) {
      synchronized (mySeen) {
        if (!mySeen.add(t)) return true;
      }
      return myDelegate.process(t);
    }
  }

  /** Keeps the first value that accept takes (by default any non-null one) and stops the walk there. */
  public static class FindFirstProcessor<T> implements Processor<T> {
    private T myValue;

    @Override
    public boolean process(T t) {
      if (myValue == null && t != null && accept(t)) {
        myValue = t;
        return false;
      }
      return true;
    }

    protected boolean accept(T t) {
      return true;
    }

    public boolean isFound() {
      return myValue != null;
    }

    @Nullable
    public T getFoundValue() {
      return myValue;
    }
  }
}
