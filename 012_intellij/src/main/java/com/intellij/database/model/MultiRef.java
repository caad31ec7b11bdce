package com.intellij.database.model;

import com.intellij.util.containers.JBIterable;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * References to several objects by name (the columns of a key, an index, a foreign key), resolved
 * on demand.
 */
public interface MultiRef<T extends DasObject> {
  /**
   * The names, in order.
   */
  @NotNull Iterable<String> names();

  /**
   * The objects the names resolve to, in order (names that resolve to nothing are skipped).
   */
  @NotNull JBIterable<T> resolveObjects();

  /**
   * Walks the names in order; {@link RefIterator#resolve()} gives the object the last name returned resolves to.
   */
  @NotNull RefIterator<T> iterate();

  interface RefIterator<T> extends Iterator<String> {
    @Nullable T resolve();
  }

  /**
   * No names, so the resolver is never called.
   */
  static <T extends DasObject> @NotNull MultiRef<T> empty() {
    return of(Collections.emptyList(), name -> null);
  }

  static <T extends DasObject> @NotNull MultiRef<T> of(@NotNull List<String> names, @NotNull Function<? super String, ? extends @Nullable T> resolver) {
    // The names list is kept as passed, not copied, so later changes to it show through.
    return new MultiRef<T>() {
      @Override
      public @NotNull Iterable<String> names() {
        return names;
      }

      @Override
      public @NotNull JBIterable<T> resolveObjects() {
        // Lazy: the resolver runs again on every iteration. The cast is unchecked and relies on
        // the resolver's declared result.
        return JBIterable.from(names).map(resolver::apply).filter(o -> o != null).map(o -> (T)o);
      }

      @Override
      public @NotNull RefIterator<T> iterate() {
        // Each call starts a fresh walk over the names.
        Iterator<String> it = names.iterator();
        return new RefIterator<T>() {
          private String myName;

          @Override
          public boolean hasNext() {
            return it.hasNext();
          }

          @Override
          public String next() {
            return myName = it.next();
          }

          @Override
          public @Nullable T resolve() {
            // Null before the first next(). The resolver runs on every call, so the result follows
            // the model's current state.
            return myName == null ? null : resolver.apply(myName);
          }
        };
      }
    };
  }
}
