package com.intellij.lang.javascript.service;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.psi.PsiFile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The results of a service's commands about a file, kept while the file stays as it was when they were asked (its modification
 * stamp).
 */
public class JSLanguageServiceFileCommandCache {
  @NotNull private final JSLanguageServiceBase myService;
  /**
   * Keyed by command alone. Each entry holds the file's stamp from when it was asked.
   */
  private final Map<JSLanguageServiceCommand, Entry> myResults = new ConcurrentHashMap<>();

  public JSLanguageServiceFileCommandCache(@NotNull JSLanguageServiceBase service) {
    myService = service;
  }

  @NotNull
  public JSLanguageServiceBase getService() {
    return myService;
  }

  /** The result kept for the command while the file is unchanged, or null. */
  @Nullable
  public Object getCachedValue(@NotNull PsiFile file, @NotNull JSLanguageServiceCommand command) {
    Entry entry = myResults.get(command);
    // Entries with an old stamp are ignored, not removed.
    return entry != null && entry.myStamp == file.getModificationStamp() ? entry.myResult : null;
  }

  /** The command's result (kept for the file as it is), waiting for it at most the time given; null where none came in time. */
  @Nullable
  public <T> T calculateWithCache(@NotNull PsiFile file,
                                  @NotNull JSLanguageServiceCommand command,
                                  @NotNull JSLanguageServiceCommandProcessor<T> processor,
                                  long timeoutMillis) {
    @SuppressWarnings("unchecked") T cached = (T)getCachedValue(file, command);
    if (cached != null) return cached;
    // The stamp is read before sending, so an edit during the wait leaves the kept entry stale
    // rather than passing as fresh.
    long stamp = file.getModificationStamp();
    Future<T> future = myService.sendCommand(command, processor);
    T result = JSLanguageServiceUtil.awaitFuture(future, timeoutMillis);
    // A null result (none in time, or none at all) is not kept, so the next call sends again.
    if (result != null) myResults.put(command, new Entry(stamp, result));
    return result;
  }

  private static final class Entry {
    private final long myStamp;
    private final Object myResult;

    private Entry(long stamp, Object result) {
      myStamp = stamp;
      myResult = result;
    }
  }
}
