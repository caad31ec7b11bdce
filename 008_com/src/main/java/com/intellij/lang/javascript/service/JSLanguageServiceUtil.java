/*
 * Shared helpers for talking to language service processes. Timeouts come from a default, a
 * disposable-scoped override or a system property that disables them. Futures are awaited in short
 * slices with cancellation checks between them, and awaitLanguageService turns null or cancelled
 * results into ExecutionExceptions when the service failed to start. Error positions given as line
 * and column are mapped to document offsets and PSI elements. The file also holds interpreter and
 * path helpers, plugin directory lookup and a Gson that converts LocalFilePath values between
 * local and interpreter paths.
 */
package com.intellij.lang.javascript.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.intellij.execution.ExecutionException;
import com.intellij.javascript.nodejs.interpreter.NodeInterpreterUtil;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.integration.JSAnnotationRangeError;
import com.intellij.lang.javascript.linter.LinterLanguageServiceClient;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceNodeStdProtocolBase;
import com.intellij.lang.javascript.service.protocol.LocalFilePath;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLDecoder;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSLanguageServiceUtil {

  /**
   * Length of each blocking get slice in awaitFuture between cancellation checks; also the largest
   * timeout accepted on the dispatch thread.
   */
  public static final long QUOTA_MILLS = 5;
  private static final long DEFAULT_TIMEOUT = TimeUnit.SECONDS.toMillis(20);
  /**
   * Any non-empty value of this property makes getTimeout return -1, which awaitFuture treats as
   * waiting without limit.
   */
  public static final boolean TIMEOUT_DISABLED = StringUtil.isNotEmpty(System.getProperty("idea.javascript.language.service.disable.timeout"));
  /**
   * -1 means no override is active; setTimeout replaces it, and the disposable restores it.
   */
  private static long EXPLICIT_TIMEOUT = -1L;

  private JSLanguageServiceUtil() {
  }

  /**
   * The previous override is captured before replacing it, so disposing the disposable restores
   * exactly the value that was active at call time.
   */
  public static void setTimeout(long time, @NotNull Disposable disposable) {
    long timeout = EXPLICIT_TIMEOUT;
    EXPLICIT_TIMEOUT = time;
    Disposer.register(disposable, () -> EXPLICIT_TIMEOUT = timeout);
  }

  public static long getTimeout() {
    return getTimeout(DEFAULT_TIMEOUT);
  }

  public static long getTimeout(long defaultTimeout) {
    if (TIMEOUT_DISABLED) return -1;
    // Precedence is disabled, then override, then default: setTimeout(0, d) yields 0 even with the
    // 20 second default, and awaitFuture then skips its loop and gives only an already finished
    // result.
    return EXPLICIT_TIMEOUT >= 0 ? EXPLICIT_TIMEOUT : defaultTimeout;
  }

  @Nullable
  public static <T> T awaitFuture(@Nullable Future<T> future) {
    return awaitFuture(future, getTimeout());
  }

  @Nullable
  public static <T> T awaitFuture(@Nullable Future<T> future, long timeoutMillis) {
    return awaitFuture(future, timeoutMillis, QUOTA_MILLS, null);
  }

  @Nullable
  public static <T> T awaitFuture(@Nullable Future<T> future, long timeoutMills, long quotaMills, @Nullable ProgressIndicator progress) {
    return awaitFuture(future, timeoutMills, quotaMills, progress, true, null);
  }

  @Nullable
  public static <T> T awaitFuture(@Nullable Future<T> future,
                                  long timeoutMills, long quotaMills,
                                  @Nullable ProgressIndicator progress,
                                  boolean cancelFutureIfTimeout,
                                  @Nullable Computable<Boolean> interruptionPolicy) {
    return awaitFuture(future, timeoutMills, quotaMills, progress, cancelFutureIfTimeout, interruptionPolicy, false);
  }

  /**
   * @param quotaMills timeout for each iteration before calling checkCanceled
   */
  @Nullable
  public static <T> T awaitFuture(@Nullable Future<T> future,
                                  long timeoutMills, long quotaMills,
                                  @Nullable ProgressIndicator progress,
                                  boolean cancelFutureIfTimeout,
                                  @Nullable Computable<Boolean> interruptionPolicy,
                                  boolean allowUnderEDT) {
    if (future == null) return null;
    final Application app = ApplicationManager.getApplication();
    // In unit test mode the dispatch thread restrictions below are skipped entirely.
    if (app.isDispatchThread() && !app.isUnitTestMode()) {
      if (!allowUnderEDT) {
        JSLanguageServiceQueue.LOGGER.error("Await future on EDT may cause a deadlock");
        return null;
      }
      if (timeoutMills > QUOTA_MILLS) {
        JSLanguageServiceQueue.LOGGER.error("Timeout is too long for EDT");
        return null;
      }
    }
    try {
      if (future.isDone()) {
        return future.get();
      }

      // A negative timeoutMills loops until a result, cancellation or interruption. Otherwise each
      // timed-out slice subtracts quotaMills, e.g. 20000 ms with 5 ms slices allows up to 4000
      // slices.
      for (long timeout = timeoutMills; timeoutMills < 0 || timeout > 0; ) {
        if (interruptionPolicy != null && Boolean.TRUE.equals(interruptionPolicy.compute())) {
          // interruption of underline request if needed
          break;
        }
        try {
          return future.get(quotaMills, TimeUnit.MILLISECONDS);
        }
        catch (TimeoutException e) {
          timeout -= quotaMills;
          if (progress == null) {
            // Throws ProcessCanceledException on user cancellation, which is rethrown by the catch
            // below instead of being turned into null.
            ProgressManager.checkCanceled(); // check if a user tries to abort
          }
          else {
            progress.checkCanceled();
          }
        }
        catch (CancellationException | InterruptedException e) {
          // A cancelled or interrupted future ends the wait with null, without further checks.
          return null;
        }
      }
      // The future may have finished during the last slice or while the interruption policy ran,
      // so its result is still taken here.
      if (future.isDone()) return future.get();

      // timeout exceeded
      if (cancelFutureIfTimeout && timeoutMills >= 0) {
        future.cancel(false);
      }
      return null;
    }
    catch (ProcessCanceledException pce) {
      throw pce;
    }
    catch (Exception e) {
      // Any other failure, including an ExecutionException from get, is reported as a null result.
      return null;
    }
  }

  @Nullable
  public static <Result> Result awaitLanguageService(@Nullable Future<? extends Result> future, @NotNull LinterLanguageServiceClient languageService) throws ExecutionException {
    if (future == null) {
      if (languageServiceHasError(languageService)) {
        throw new ExecutionException(getLanguageServiceCreationError(languageService));
      }
      return null;
    }

    // The interruption policy stops the wait as soon as the service reports a creation error,
    // rather than waiting the full timeout.
    final Result result = awaitFuture(future, getTimeout(), QUOTA_MILLS, null, true, () -> languageService.getServiceCreationError() != null);
    // A cancelled future here usually means awaitFuture hit the timeout and cancelled it; a
    // creation error is preferred over the generic timeout message.
    if (future.isCancelled()) {
      if (languageServiceHasError(languageService)) {
        throw new ExecutionException(getLanguageServiceCreationError(languageService));
      }
      else {
        throw new ExecutionException("Language service execution timeout");
      }
    }
    if (result == null) {
      if (languageServiceHasError(languageService)) {
        throw new ExecutionException(getLanguageServiceCreationError(languageService));
      }
      return null;
    }

    return result;
  }

  private static boolean languageServiceHasError(@NotNull LinterLanguageServiceClient languageService) {
    // A service that is not created yet counts as failed even without a recorded error.
    return !languageService.isServiceCreated() || languageService.getServiceCreationError() != null;
  }

  @NotNull
  public static String getLanguageServiceCreationError(@NotNull LinterLanguageServiceClient languageService) {
    // Falls back to a generic message when the service is not created but has no error text.
    return ObjectUtils.coalesce(languageService.getServiceCreationError(), "Cannot start language service process");
  }

  /**
   * Pairs the PSI element found for an error with its text range; the range is set only when the
   * error has an end position.
   */
  public static class PsiElementInfo {
    @Nullable private final PsiElement myElement;
    @Nullable private final TextRange myRange;

    public PsiElementInfo(@Nullable PsiElement element, @Nullable TextRange range) {
      myElement = element;
      myRange = range;
    }

    @Nullable
    public PsiElement getElement() {
      return myElement;
    }

    @Nullable
    public TextRange getRange() {
      return myRange;
    }
  }

  @Nullable
  public static PsiElementInfo getElementInfo(@Nullable PsiFile psiFile, @NotNull final Document document, @NotNull JSAnnotationError result) {
    // Errors without an end position get -1 for both, which selects the single-offset lookup
    // below.
    final int endLine = result instanceof JSAnnotationRangeError ? ((JSAnnotationRangeError)result).getEndLine() : -1;
    final int endColumn = result instanceof JSAnnotationRangeError ? ((JSAnnotationRangeError)result).getEndColumn() : -1;
    
    return getElementInfo(psiFile,
                          document,
                          result.getLine(),
                          result.getColumn(),
                          endLine,
                          endColumn);
  }

  @Nullable
  public static PsiElementInfo getElementInfo(@Nullable PsiFile psiFile, @NotNull final Document document,
                                              int line, int column,
                                              int endLine, int endColumn
                                              ) {
    try {
      // The start line must exist in the document; out-of-range lines give null rather than an
      // exception.
      if (line < 0 || line >= document.getLineCount()) return null;
      final int lineStartOffset = document.getLineStartOffset(line);
      int errorStartOffset = lineStartOffset;
      final int lineEndOffset = document.getLineEndOffset(line);

      // Offset is line start plus column, e.g. a line starting at 100 with column 7 gives 107; if
      // that line ends at 105 the error is dropped.
      errorStartOffset += column;
      if (errorStartOffset > lineEndOffset) {
        return null;
      }

      PsiElement psiElement = null;
      TextRange range = null;
      if (endLine < 0 && psiFile != null) {
        psiElement = psiFile.findElementAt(errorStartOffset);
        // When nothing is found at the offset, such as at the very end of the file, the element
        // just before it is tried, but only if that stays on the same line.
        if (psiElement == null && lineStartOffset < errorStartOffset) {
          psiElement = psiFile.findElementAt(errorStartOffset - 1); // probably before last symbol of file
        }
      }
      else {
        // Also reached when there is no end line and no PSI file, which then yields null.
        if (endLine < 0 || endLine >= document.getLineCount()) return null;
        int errorEndOffset = document.getLineStartOffset(endLine);
        int lineToEndOffset = document.getLineEndOffset(endLine);
        errorEndOffset += endColumn;

        // The end may pass its line's end only if it lands exactly at the end of the document
        // text.
        if (errorEndOffset > lineToEndOffset && errorEndOffset != document.getTextLength()) {
          return null;
        }
        range = TextRange.create(errorStartOffset, errorEndOffset);
        psiElement = psiFile != null ? TypeScriptPsiUtil.getPsiElementByRange(psiFile, range) : null;
      }
      return new PsiElementInfo(psiElement, range);
    }
    catch (ProcessCanceledException pce) {
      throw pce;
    }
    catch (Exception e) {
      // Unexpected failures are logged and produce null, while cancellation above still
      // propagates.
      JSLanguageServiceQueue.LOGGER.error(e.getMessage(), e);
      return null;
    }
  }

  @Deprecated
  @Nullable
  public static String getInterpreterPathIfValid(@Nullable NodeJsInterpreter interpreter) {
    NodeJsLocalInterpreter localInterpreter = NodeJsLocalInterpreter.tryCast(interpreter);
    // Only a local interpreter that reports itself valid yields a path; remote or invalid ones
    // give null.
    if (localInterpreter != null && localInterpreter.isValid()) {
      return localInterpreter.getInterpreterSystemDependentPath();
    }
    return null;
  }
  
  @Nullable
  public static NodeJsInterpreter getInterpreterIfValid(@Nullable NodeJsInterpreter interpreter) {
    // validate(null) returning null means no validation error, so the interpreter is returned
    // unchanged.
    return interpreter != null && interpreter.validate(null) == null ? interpreter : null;
  }

  @Nullable
  public static String normalizePathDoNotFollowSymlinks(@Nullable VirtualFile file) {
    // Only files in the local file system yield a path; it is the file's own path with system
    // separators, not resolved further.
    return file != null && file.isInLocalFileSystem() ? FileUtil.toSystemDependentName(file.getPath()) : null;
  }

  @Nullable
  public static String normalizeNameAndPath(@NotNull VirtualFile file) {
    return normalizePathDoNotFollowSymlinks(file);
  }

  /**
   * Null passes through as null, and any non-null path gets system-dependent separators.
   */
  @Contract("!null -> !null")
  public static String normalizeNameAndPath(@Nullable String path) {
    if (null == path) return null;
    return FileUtil.toSystemDependentName(path);
  }

  @NotNull
  public static File getPluginStarterDirectory() {
    return getPluginDirectory(TypeScriptUtil.class, "jsLanguageServicesImpl");
  }

  public static File getPluginDirectory(@NotNull Class<?> pluginClass, @NotNull String resourceName) {
    try {
      final String jarPath = PathUtil.getJarPathForClass(pluginClass);
      // When the class is not loaded from a jar, the resource is located through the class loader
      // and its URL path is decoded as UTF-8.
      if (!jarPath.endsWith(".jar")) {
        final URL resource = pluginClass.getClassLoader().getResource(resourceName);
        if (resource == null) {
          throw new RuntimeException("Cannot find resource by name " + resourceName);
        }
        return new File(URLDecoder.decode(resource.getPath(), "UTF-8"));
      }

      final File jarFile = new File(jarPath);
      if (!jarFile.isFile()) {
        throw new RuntimeException("jar file cannot be null");
      }

      // The resource is expected beside the directory holding the jar, e.g. plugin/lib/a.jar
      // resolves to plugin/jsLanguageServicesImpl.
      File pluginBaseDir = jarFile.getParentFile().getParentFile();
      return new File(pluginBaseDir, resourceName);
    }
    catch (Exception e) {
      // Every failure, including the ones thrown above, is rethrown as a RuntimeException with the
      // original message.
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  @NotNull
  public static Gson createGson(@Nullable NodeJsInterpreter interpreter) {
    // Both adapters use the same interpreter, so paths are converted to the interpreter's form
    // when sent and back to local form when read.
    return new GsonBuilder()
      .registerTypeAdapter(LocalFilePath.class, new JsonSerializer<LocalFilePath>() {
        @Override
        public JsonElement serialize(LocalFilePath src, Type typeOfSrc, JsonSerializationContext context) {
          if (src == null) return context.serialize(null);
          String path = NodeInterpreterUtil.convertLocalPathToRemote(src.getPath(), interpreter);
          return context.serialize(path);
        }
      })
      .registerTypeAdapter(LocalFilePath.class, new JsonDeserializer<LocalFilePath>() {
        @Override
        public LocalFilePath deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
          String path = context.deserialize(json, String.class);
          // A JSON null or missing string gives a null LocalFilePath instead of a converted empty
          // path.
          if (path == null) return null;
          path = NodeInterpreterUtil.convertRemotePathToLocal(path, interpreter);
          return LocalFilePath.create(path);
        }
      })
      .create();
  }

  @NotNull
  public static Gson getGson(@NotNull JSLanguageServiceBase serviceBase) {
    JSLanguageServiceQueue process = serviceBase.getProcess();
    // Uses the protocol's Gson when the queue's protocol provides one, so its path conversion
    // applies; otherwise the shared default Gson.
    if (process != null && process instanceof JSLanguageServiceQueueImpl) {
      JSLanguageServiceNodeStdProtocolBase tryCast = ObjectUtils.tryCast(((JSLanguageServiceQueueImpl)process).getProtocol(), JSLanguageServiceNodeStdProtocolBase.class);
      if (tryCast != null) {
        return tryCast.getGson();
      }
    }
    return JSLanguageServiceQueue.GSON;
  }

  public static String getDebugOptions(@NotNull String serviceName) {
    // Returns null when no debug options property is set for the given service name.
    return System.getProperty("idea.javascript.language.service.debug.options." + serviceName);
  }
}
