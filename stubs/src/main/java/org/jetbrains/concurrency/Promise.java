// Stand-in for the host IDE's platform: a result that comes later (or never, when rejected): callbacks run once it is there.
package org.jetbrains.concurrency;

import java.util.function.Consumer;

public interface Promise<T> {
  Promise<T> onSuccess(Consumer<? super T> handler);

  Promise<T> onError(Consumer<? super Throwable> handler);
}
