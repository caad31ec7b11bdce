package com.intellij.lang.typescript.compiler.languageService;

import com.intellij.lang.javascript.service.JSLanguageServiceCacheableCommand;
import com.intellij.lang.javascript.service.JSLanguageServiceCacheableCommandProcessor;
import com.intellij.lang.javascript.service.JSLanguageServiceQueueImpl;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceProtocol;
import com.intellij.lang.typescript.compiler.languageService.protocol.TypeScriptLanguageServiceCache;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The TypeScript service's queue: what is sent for each command comes from the cache of what the service holds (files opened,
 * changed, closed), and the results of cacheable commands are given again until something that changes the files is sent.
 */
public class TypeScriptLanguageServiceQueueImpl extends JSLanguageServiceQueueImpl {
  @NotNull private final TypeScriptLanguageServiceCache myCache;
  @NotNull private final TypeScriptServerState myServerState;

  public TypeScriptLanguageServiceQueueImpl(@NotNull Project project,
                                            @NotNull JSLanguageServiceProtocol protocol,
                                            @Nullable ProcessConnector processConnector,
                                            @NotNull ServiceInfoReporter reporter,
                                            @NotNull TypeScriptLanguageServiceCache cache,
                                            @NotNull String typeScriptServicePath) {
    super(project, protocol, processConnector, reporter);
    myCache = cache;
    myServerState = new TypeScriptServerState(typeScriptServicePath);
    // The cache and the server state are disposed together with this queue, so neither outlives
    // it.
    Disposer.register(this, cache);
    Disposer.register(this, myServerState);
  }

  @NotNull
  public TypeScriptServerState getServerState() {
    return myServerState;
  }

  @Nullable
  @Override
  protected JSLanguageServiceObject toServiceObject(@NotNull JSLanguageServiceCommand command) {
    // Every command goes through the cache before it is sent, since what is sent for the next
    // command depends on what the service already holds; a null object is passed on as is.
    JSLanguageServiceObject object = myCache.updateCacheAndGetServiceObject(command);
    // what the service holds changes with any command but a cacheable (asking) one, so the results kept are stale
    if (object != null && !(command instanceof JSLanguageServiceCacheableCommand)) myCache.clear();
    return object;
  }

  @Nullable
  @Override
  public <T> CompletableFuture<T> executeWithCache(@NotNull JSLanguageServiceCacheableCommand command,
                                                   @NotNull JSLanguageServiceCacheableCommandProcessor<T> processor) {
    // The cast holds only while a command is always run with processors of one result type, as
    // results are looked up by the command alone.
    @SuppressWarnings("unchecked") T cached = (T)myCache.getCachedResult(command);
    // A hit sends nothing to the service; the processor still gets the kept value through
    // processFromCache.
    if (cached != null) return CompletableFuture.completedFuture(processor.processFromCache(command, cached));
    CompletableFuture<T> result = execute(command, (object, answer) -> processor.process(command, object, answer));
    // When execute gives null, nothing was sent and null is returned; only a future that completes
    // normally stores its value.
    return result == null ? null : result.thenApply(value -> {
      myCache.putCachedResult(command, value);
      return value;
    });
  }

  @Override
  public void resetCaches() {
    myCache.dispose();
  }
}
