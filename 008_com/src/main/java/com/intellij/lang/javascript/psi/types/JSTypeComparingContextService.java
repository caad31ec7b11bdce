package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

/**
 * Per project: the caches type comparison uses (record types and values per resolved type), kept while the PSI does not
 * change; and the processing contexts that carry a comparing cache and the comparison's flags.
 */
public final class JSTypeComparingContextService {
  /**
   * Set in a processing context when null and undefined are checked strictly (TypeScript's strictNullChecks).
   */
  public static final Key<Boolean> NULL_CHECKS = Key.create("js.type.null.checks");
  public static final Key<JSTypeComparingCache> TYPE_COMPARATOR = Key.create("js.type.comparator");

  private static final Map<Project, JSTypeComparingContextService> ourServices = ContainerUtil.createConcurrentWeakMap();

  @NotNull private final Project myProject;
  private volatile long myModificationCount = -1;
  private volatile JSResolvedTypeIdCache myCache;

  private JSTypeComparingContextService(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public static JSTypeComparingContextService getService(@NotNull Project project) {
    return ourServices.computeIfAbsent(project, p -> {
      Disposer.register(p, () -> ourServices.remove(p));
      return new JSTypeComparingContextService(p);
    });
  }

  /**
   * The cache of record types and values per resolved type id, new after each change of the PSI.
   */
  @NotNull
  public JSResolvedTypeIdCache getResolvedTypeIdCacheCache() {
    long count = PsiModificationTracker.SERVICE.getInstance(myProject).getModificationCount();
    JSResolvedTypeIdCache cache = myCache;
    if (cache == null || myModificationCount != count) {
      cache = new JSResolvedTypeIdCache();
      myCache = cache;
      myModificationCount = count;
    }
    return cache;
  }

  /**
   * The record view of a type that has no record structure of its own (a named type): built from the declarations the
   * type resolves to.
   */
  @NotNull
  public static JSRecordType buildRecordType(@NotNull JSType type) {
    PsiElement sourceElement = type.getSourceElement();
    if (sourceElement == null || !sourceElement.isValid()) {
      return type.isJavaScript() ? JSTypeCastUtil.NO_RECORD_TYPE : new JSRecordTypeImpl(type.getSource(), ContainerUtil.emptyList());
    }
    return getService(sourceElement.getProject()).getResolvedTypeIdCacheCache().buildRecordType(type, sourceElement);
  }

  /**
   * A new processing context with a comparing cache.
   */
  @NotNull
  public static ProcessingContext getProcessingContextWithCache(@Nullable PsiElement context) {
    ProcessingContext processingContext = new ProcessingContext();
    processingContext.put(TYPE_COMPARATOR, new JSTypeComparingCache());
    return processingContext;
  }

  /**
   * A processing context with a comparing cache, for comparing types as subtypes.
   */
  @NotNull
  public static ProcessingContext getSubtypingProcessingContext(@Nullable PsiElement context) {
    ProcessingContext processingContext = getProcessingContextWithCache(context);
    processingContext.put(JSTypeComparingCache.SUBTYPING_CONTEXT, Boolean.TRUE);
    return processingContext;
  }

  /**
   * A processing context with a comparing cache, for matching arguments against the parameters of a call.
   */
  @NotNull
  public static ProcessingContext getProcessingContextWithCallEnvironment(@Nullable PsiElement context) {
    return setCallEnvironment(getProcessingContextWithCache(context), true);
  }

  @NotNull
  public static ProcessingContext setCallEnvironment(@NotNull ProcessingContext context, boolean isCallEnvironment) {
    context.put(JSTypeBaseImpl.CALL_ENV_KEY, isCallEnvironment);
    return context;
  }
}
