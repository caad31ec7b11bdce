/*
 * Models a JavaScript, TypeScript or ActionScript type on top of an immutable source, and gives it
 * text rendering, equivalence, assignability, record-type conversion and recursive tree
 * transformation. An assignability check runs in stages: a cheap equivalence or always-assignable
 * test, expansion of both sides to canonical forms, a recursion guard keyed by resolved ids, an
 * optional comparing cache taken from the processing context, and finally the subclass hook. Each
 * instance lazily keeps a resolved id that pairs the subclass's resolved hash with the PSI
 * modification count; the id is rebuilt when that count moves, and it backs the per-type local
 * caches and resolved flags. Subclasses supply copying, same-class equivalence and the resolved
 * hash, and must override text building or it throws.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSPresentableTypeTextStringBuilder;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSRecursiveTypeTransformer;
import com.intellij.lang.javascript.psi.JSResolvedTypeId;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeTextStringBuilder;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSTypeHelper;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.settings.JSSymbolPresentationProvider;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.Collections;
import java.util.function.Supplier;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSTypeBaseImpl implements JSType {

  /**
   * Sentinel a transform function may return to mean "keep this node unchanged and do not rebuild
   * its children"; transformTypeOrCopyWithTransformation recognises it by identity and returns the
   * original node.
   */
  @NotNull
  public static JSType getSelfNoTransformationType() {
    return Holder.SELF_NO_TRANSFORMATION;
  }

  /**
   * Static, so it affects every type at once; while true, asRecordType throws an AssertionError
   * instead of building a record.
   */
  private static boolean ASSERT_ON_RECORD_TYPE_USAGE;

  /**
   * The flag is a plain boolean, not a counter, so disposing any registered parent clears it even
   * if another registration is still alive.
   */
  public static void assertOnRecordTypeUsage(@NotNull Disposable parentDisposable){
    ASSERT_ON_RECORD_TYPE_USAGE = true;
    Disposer.register(parentDisposable, new Disposable() {
      @Override
      public void dispose() {
        ASSERT_ON_RECORD_TYPE_USAGE = false;
      }
    });
  }

  public final static Key<Boolean> CALL_ENV_KEY = Key.create("js.type.is.call.env");

  /**
   * Key for memoising asRecordTypeNoCache results; it is used only when a subclass returns true
   * from useCacheForRecordType.
   */
  private static final LocalTypeKey RECORD_TYPE_CACHE = JSType.createLocalTypeKey("js.record.type.cache.base");
  /** Cache keys of substitution results: complete (through generic parameters and typeof) or not. */
  protected static final LocalTypeKey COMPLETENESS_TRUE = JSType.createLocalTypeKey("js.type.substitute.complete");
  protected static final LocalTypeKey COMPLETENESS_FALSE = JSType.createLocalTypeKey("js.type.substitute.incomplete");

  protected static LocalTypeKey createLocalTypeKey(@NotNull String name) {
    return JSType.createLocalTypeKey(name);
  }
  /**
   * Keys kept by copyProcessingContextWithoutComparingCache. TYPE_COMPARATOR is absent, so checks
   * run on a copy cannot read or fill the comparing cache.
   */
  private static final Key<?>[] IDS = {
    CALL_ENV_KEY,
    JSTypeComparingCache.SUBTYPING_CONTEXT,
    JSGenericTypesEvaluator.ourGenericArgumentsMapKey,
    JSGenericTypesEvaluator.ourHadContravariantGenerics,
    JSRecursiveTypeUtil.ASSIGNABLE_KEY,
    JSTypeComparingContextService.NULL_CHECKS
  };

  /**
   * Returns null only for a null input. Otherwise it returns a fresh context holding only the
   * non-null values stored under IDS; the value objects are put in by reference.
   */
  @Contract("!null->!null")
  public static ProcessingContext copyProcessingContextWithoutComparingCache(@Nullable ProcessingContext processingContext) {
    if (processingContext == null) return null;
    final ProcessingContext newContext = new ProcessingContext();
    for (Key<?> id : IDS) {
      Object value = processingContext.get((Key<Object>)id);
      if (value != null) {
        newContext.put((Key<Object>)id, value );
      }
    }
    return newContext;
  }


  @NotNull private final JSTypeSource mySource;
  /**
   * Built lazily by getResolvedTypeId and replaced whenever the modification count differs. It is
   * volatile and unsynchronised, so two threads may each build and store an id; either one then
   * stands.
   */
  @Nullable private volatile JSResolvedTypeIdImpl myResolvedKey;

  protected JSTypeBaseImpl(@NotNull JSTypeSource source) {
    mySource = source;
  }

  /**
   * The supplier runs through the resolved id's local cache, or directly when that id has no
   * usable cache. A null result maps to this type.
   */
  @Override
  @NotNull
  public final JSType getLocalCachedType(@NotNull Supplier<? extends JSType> supplier, @NotNull LocalTypeKey key) {
    JSResolvedTypeIdImpl resolvedKey = getResolvedTypeId();
    JSType t = resolvedKey.getLocalCachedValue(key, supplier);
    return t == null ? this : t;
  }


  @NotNull
  public final String getTypeText() {
    return getTypeText(TypeTextFormat.SIMPLE);
  }

  @NotNull
  public final String getResolvedTypeText() {
    return getTypeText(TypeTextFormat.RESOLVED);
  }

  /**
   * Uses the presentable builder only when format is PRESENTABLE and isEcma() is false. It passes
   * forToString=true, so an IllegalStateException raised during building reaches the caller.
   */
  @Override
  @NotNull
  public String getTypeText(@NotNull TypeTextFormat format) {
    JSTypeTextStringBuilder builder = format == TypeTextFormat.PRESENTABLE && !isEcma() ?
                              new JSPresentableTypeTextStringBuilder() :
                              new JSTypeTextStringBuilder();
    buildTypeTextInner(format, builder, true);
    return builder.getResult();
  }

  @Override
  public final void buildTypeText(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    buildTypeTextInner(format, builder, false);
  }

  /**
   * When the builder declines through startProcessType, nothing is appended and endProcessType is
   * not called. Outside tests, an IllegalStateException from buildTypeText is replaced by
   * appending getTypeText(format), which rebuilds with a fresh builder and rethrows if the failure
   * repeats.
   */
  private void buildTypeTextInner(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder, boolean forToString) {
    try {
      ProgressManager.checkCanceled();
      if (!builder.startProcessType(this)) return;
      buildTypeTextImpl(format, builder);
      builder.endProcessType(this);
    }
    catch (IllegalStateException ex) {
      if (forToString || Holder.TEST_MODE) {
        throw ex;
      }
      builder.append(getTypeText(format));
    }
  }

  /**
   * The default throws, which sends control to the fallback in buildTypeTextInner.
   */
  protected void buildTypeTextImpl(@NotNull JSType.TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    throw new IllegalStateException("Method buildTypeTextImpl must be implemented");
  }

  @Override
  @NotNull
  public final JSTypeSource getSource() {
    return mySource;
  }

  /**
   * The result is written into the context's assignable chain only when a context is given; a null
   * context skips that step.
   */
  @Override
  public final boolean isDirectlyAssignableType(@Nullable JSType type, @Nullable ProcessingContext context) {
    boolean result = isDirectlyAssignableTypeWithCache(type, context);
    if (context != null ) {
      JSTypesAssignableError.updateAssignableChain(this, type, result, context);
    }
    return result;
  }

  /**
   * A null type counts as assignable.
   */
  private boolean isDirectlyAssignableTypeWithCache(@Nullable JSType type, @Nullable ProcessingContext context) {
    if (type == null) return true;
    if (isDirectAssignableTypeSimple(type, context)) {
      return true;
    }

    ProgressManager.checkCanceled();
    // A fresh context is created here so that the recursion guard and the cache lookups below have
    // somewhere to keep their state.
    if (context == null) {
      context = new ProcessingContext();
    }

    JSType base = TypeScriptTypeRelations.getCanonicalTypeForExoticLiterals(TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(this));
    final JSType rType = TypeScriptTypeRelations.getCanonicalTypeForExoticLiterals(TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(type));

    // If expansion changed either side, the check restarts on the canonical pair through the
    // public method, which records its own chain entry. Only an unchanged pair goes on to the
    // recursion guard.
    if (this != base || type != rType) {
      return base.isDirectlyAssignableType( rType, context );
    }
    JSResolvedTypeId thisKey = getResolvedTypeId();
    JSResolvedTypeId rTypeKey = rType.getResolvedTypeId();
    // Guards the pair of resolved ids under ASSIGNABLE_KEY in the context and calls
    // isDirectlyAssignableUnderRecursionProtection for the actual computation.
    return JSRecursiveTypeUtil.computeWithRecursiveTypes(
      thisKey, rTypeKey, JSRecursiveTypeUtil.ASSIGNABLE_KEY,
      rType,
      context,
      this::isDirectlyAssignableUnderRecursionProtection
    );
  }

  /**
   * There are three cache outcomes. A strict cached answer is returned as is, after a check in
   * test mode. A non-strict answer other than NO_CACHE is recomputed and stored back as strict.
   * NO_CACHE, or a context with no comparator, computes without storing anything.
   */
  private boolean isDirectlyAssignableUnderRecursionProtection(@NotNull JSType rType, ProcessingContext finalProcessingContext) {
    final JSTypeComparingCache cache = finalProcessingContext.get(JSTypeComparingContextService.TYPE_COMPARATOR);

    if (cache != null) {
      JSTypeCastUtil.AssignableResult assignableResult = cache.areAssignableTypes(this, rType, finalProcessingContext);
      if (assignableResult.isStrict()) {
        checkCachedValue(rType, finalProcessingContext, assignableResult);
        return assignableResult.isAssignable();
      }
      else if (assignableResult != JSTypeCastUtil.AssignableResult.NO_CACHE) {
        boolean isAssignable = calculateAssignabilityWithoutCache(rType, finalProcessingContext);
        cache.putAssignableTypes(this, rType, finalProcessingContext, JSTypeCastUtil.toStrictAssignable(isAssignable));
        return isAssignable;
      }
    }

    return calculateAssignabilityWithoutCache(rType, finalProcessingContext);
  }

  /**
   * In TypeScript the shared unknown instance is assignable only to an any type. Otherwise the
   * test is equivalence, with strictFunction set to !isEcma(), or the always-assignable rule.
   */
  private boolean isDirectAssignableTypeSimple(@NotNull JSType type, @Nullable ProcessingContext context) {
    if (isTypeScript() && type == JSUnknownType.TS_INSTANCE) {
      return this instanceof JSAnyType;
    }
    return isEquivalentTo(type, context, !isEcma()) || checkAlwaysAssignableType(type, context);
  }

  protected boolean checkAlwaysAssignableType(@NotNull JSType type, @Nullable ProcessingContext processingContext) {
    // The second argument is true only when both this type and the argument are JavaScript.
    return JSTypeCastUtil.isAlwaysAssignableType(type, isJavaScript() && type.isJavaScript(), processingContext, null);
  }

  /**
   * A fresh object literal loses its freshness before the subclass check. In TypeScript the
   * original fresh literal must then also pass compareByExcessProperties, so a literal that is
   * structurally assignable can still fail on extra properties.
   */
  private boolean calculateAssignabilityWithoutCache(@NotNull JSType rType, @NotNull ProcessingContext finalProcessingContext) {
    JSFreshObjectLiteralType freshObjectLiteralType = rType instanceof JSFreshObjectLiteralType
                                                      ? (JSFreshObjectLiteralType)rType
                                                      : null;
    if (freshObjectLiteralType != null) rType = ((JSFreshObjectLiteralType)rType).removeFreshness();
    boolean isAssignable = isDirectlyAssignableTypeImpl(rType, finalProcessingContext) &&
                           (!isTypeScript() || freshObjectLiteralType == null ||
                            JSTypeCastUtil.compareByExcessProperties(this, freshObjectLiteralType));
    return isAssignable;
  }

  private void checkCachedValue(@NotNull JSType rType,
                                @NotNull ProcessingContext finalProcessingContext,
                                @NotNull JSTypeCastUtil.AssignableResult assignableResult) {
    // Runs only in unit-test mode. It recomputes the answer on a copied context with no comparing
    // cache, so the result is independent of the cached one.
    if (!Holder.TEST_MODE) return;
    ProcessingContext context = copyProcessingContextWithoutComparingCache(finalProcessingContext);

    boolean res = isDirectlyAssignableTypeImpl(rType, context);
    if (assignableResult.isAssignable() != res) {
      String.format("checkCachedValue failed. This: %s;\nElement: %s;\nFrom cache: %s;\nIsAssignable:%s", getTypeText(), rType.getTypeText(),
                    assignableResult, res);
    }
  }

  /**
   * Subclass hook for the uncached check; by default it reduces the common result to a boolean.
   */
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType rType, @NotNull ProcessingContext finalProcessingContext) {
    return isDirectlyAssignableTypeCommon(rType, finalProcessingContext).isAssignable();
  }

  @NotNull
  protected JSTypeCastUtil.AssignableResult isDirectlyAssignableTypeCommon(@NotNull JSType rType, @NotNull ProcessingContext finalProcessingContext) {
    return JSTypeCastUtil.isDirectlyAssignableTypeCommon(this, rType, finalProcessingContext);
  }

  @Override
  public void accept(JSRecursiveTypeVisitor visitor) {
    visitor.visitJSTypeBaseImpl(this);
  }

  /**
   * The base type has no child types to visit.
   */
  @Override
  public void acceptChildren(JSRecursiveTypeVisitor visitor) {

  }

  @Nullable
  public final PsiFile getScope() {
    return mySource.getScope();
  }
  
  /**
   * Maps the source language to its dialect and asks the dialect's handler factory for the type
   * helper.
   */
  @NotNull
  protected final JSTypeHelper getTypeHelper() {
    Language language = null;
    switch (getSource().getLanguage()) {
      case TS:
        language = JavaScriptSupportLoader.TYPESCRIPT;
        break;
      case AS:
        language = JavaScriptSupportLoader.ECMA_SCRIPT_L4;
        break;
      case JS:
        language = JavascriptLanguage.INSTANCE;
        break;
    }
    return JSDialectSpecificHandlersFactory.forLanguage(language).getTypeHelper();
  }

  /**
   * Always returns null at this level.
   */
  @Override
  @Deprecated
  public @Nullable JSClass resolveClass() {
    return null;
  }
  
  /**
   * A plain function is wrapped in JSCacheableTypeTransformer; a recursive transformer is used
   * directly.
   */
  @Override
  @NotNull
  public final JSType transformTypeHierarchy(@NotNull Function<JSType, JSType> fun) {
    if (fun instanceof JSRecursiveTypeTransformer) {
      return transformTypeHierarchy((JSRecursiveTypeTransformer)fun);
    }

    JSRecursiveTypeTransformer transformer = new JSCacheableTypeTransformer(fun);
    return transformTypeHierarchy(transformer);
  }

  @Override
  @NotNull
  public final JSType transformTypeHierarchy(@NotNull JSRecursiveTypeTransformer funRecursive) {
    ProgressManager.checkCanceled();

    // The transformer drives the recursion and calls back into
    // transformTypeOrCopyWithTransformation for this node.
    return funRecursive.transformRecursive(this, this::transformTypeOrCopyWithTransformation);
  }

  /**
   * If fun returns a different object, that object is the result, unless it is the sentinel, in
   * which case this node is kept. If fun returns this node, copyTypeHierarchy rebuilds it with fun
   * applied to its children.
   */
  @NotNull private JSType transformTypeOrCopyWithTransformation(@NotNull Function<JSType,JSType> fun) {
    JSType transform = fun.fun(this);
    if (this != transform) {
      if (transform == getSelfNoTransformationType()) {
        return this;
      }

      checkUselessCopy(fun, transform);
      return transform;
    }

    JSType result = copyTypeHierarchy(fun);
    checkUselessCopy(fun, result);

    return result;
  }

  /**
   * In test mode only, for resolved-id cacheable transformers: logs an error when a distinct copy
   * has the same source and an equal resolved id, because copyTypeHierarchy should return the node
   * itself when no nested type changed.
   */
  private void checkUselessCopy(@NotNull Function<JSType,JSType> fun, @NotNull JSType result) {
    if (!Holder.TEST_MODE) return;
    if (!(fun instanceof JSCacheableTypeTransformerResolvedIdBase)) return;

    if (result.getSource() == getSource() && result != this && result.getResolvedTypeId().equals(getResolvedTypeId())) {
      Logger.getInstance(this.getClass()).error("Useless type copy " + getTypeText() + ". \nTypes must be the same if there are no changes in nested types." );
    }
  }

  private void checkSymmetrical(@NotNull JSType rType, @Nullable ProcessingContext context, final boolean strictFunction) {
    if (!Holder.TEST_MODE) return;
    // The cast holds because isEquivalentTo has already checked that both objects have exactly the
    // same class.
    if (!((JSTypeBaseImpl)rType).isEquivalentToWithSameClass(this, context, strictFunction)) {
      Logger.getInstance(this.getClass()).error("isEquivalentTo must be symmetrical relation: " + getTypeText() + ", " + rType.getTypeText());
    }
  }

  @NotNull
  protected abstract JSType copyTypeHierarchy(@NotNull Function<JSType, JSType> funRecursive);

  @NotNull
  @Override
  public JSType substitute() {
    return this;
  }

  /**
   * Defaults strictFunction to true.
   */
  @Override
  public final boolean isEquivalentTo(@Nullable JSType that, @Nullable ProcessingContext context) {
    return isEquivalentTo(that, context, true);
  }

  @Override
  public final boolean isEquivalentTo(@Nullable JSType that, @Nullable ProcessingContext context, final boolean strictFunction) {
    if (this == that) return true;
    if (that == null) return false;

    Class<? extends JSTypeBaseImpl> thisTypeClass = getClass();
    Class<? extends JSType> thatTypeClass = that.getClass();
    // Requires the exact runtime class, so a subclass instance is never equivalent to an instance
    // of its superclass here.
    if (!thisTypeClass.equals(thatTypeClass)) return false;

    ProgressManager.checkCanceled();
    if (isEquivalentToWithSameClass(that, context, strictFunction)) {
      checkSymmetrical(that, context, strictFunction);
      return true;
    }

    return false;
  }

  @NotNull
  @Override
  public final JSType copyWithStrict(boolean strict) {
    JSTypeSource source = getSource();
    // A copy is made only when the requested strictness differs from the current source.
    return source.isStrict() == strict ? this : copyWithNewSource(JSTypeSourceFactory.copyTypeSource(source, strict));
  }

  @NotNull
  protected abstract JSType copyWithNewSource(@NotNull JSTypeSource source);

  protected abstract boolean isEquivalentToWithSameClass(@NotNull JSType that, @Nullable ProcessingContext context, final boolean strictFunction);

  @NotNull
  @Override
  public final JSRecordType asRecordType() {
    if (ASSERT_ON_RECORD_TYPE_USAGE) {
      throw new AssertionError("Record type must be not used");
    }

    ProgressManager.checkCanceled();

    boolean useCache = useCacheForRecordType();
    JSType t = useCache ? getLocalCachedType(this::asRecordTypeNoCache, RECORD_TYPE_CACHE) : asRecordTypeNoCache();
    // Any result that is not a JSRecordType, including this type coming back from
    // getLocalCachedType, is reported as NO_RECORD_TYPE.
    return t instanceof JSRecordType ? (JSRecordType)t : JSTypeCastUtil.NO_RECORD_TYPE;
  }


  protected boolean useCacheForRecordType() {
    return false;
  }

  @NotNull
  protected JSRecordType asRecordTypeNoCache() {
    // ECMA types have no record form.
    return isEcma() ? JSTypeCastUtil.NO_RECORD_TYPE : JSTypeComparingContextService.buildRecordType(this);
  }

  @Contract(pure = true, value = "!null,_ -> !null")
  public static JSType replaceEmptySourceRecursive(@Nullable JSType type,
                                                   @NotNull JSTypeSource newSource) {
    // Replaces only nodes whose source is the EMPTY instance, compared by identity.
    return replaceSourceRecursive(type, newSource, source -> source == JSTypeSource.EMPTY);
  }

  @Deprecated
  public static JSType replaceSourceRecursive(@Nullable JSType type, @NotNull JSTypeSource newSource) {
    // Replaces every node whose source is not the very object newSource.
    return replaceSourceRecursive(type, newSource, source -> source != newSource);
  }

  @Contract("!null, _ -> !null")
  public static JSType copyWithLanguageRecursive(@Nullable JSType jsType, @NotNull JSTypeSource.SourceLanguage sourceLanguage) {
    // Nodes already in the requested language are kept; every other node gets a copy of its source
    // with only the language changed.
    return JSTypeBaseImpl.replaceSourceRecursive(jsType, type -> {
      if (type.getSource().getLanguage() == sourceLanguage) {
        return type;
      }
      return type.copyWithNewSource(JSTypeSourceFactory.copyTypeSource(type.getSource(), sourceLanguage));
    });
  }

  private static JSType replaceSourceRecursive(@Nullable JSType type,
                                               @NotNull JSTypeSource newSource,
                                               @NotNull Condition<? super JSTypeSource> replaceCondition) {
    if (type == null) return null;
    // The condition is tested on each node's own source; only nodes that match are copied onto
    // newSource.
    return replaceSourceRecursive(type, t -> {
      if (!replaceCondition.value(t.getSource())) return t;
      return t.copyWithNewSource(newSource);
    });
  }

  @Contract("!null, _ -> !null")
  public static JSType replaceSourceRecursive(@Nullable JSType type,
                                              @NotNull Function<? super JSTypeBaseImpl, ? extends JSType> createNewSource) {
    if (type == null) return null;
    // When createNewSource keeps a node, the outer walk rebuilds that node's children through
    // copyTypeHierarchy. When it replaces a node, the replacement is walked again with this
    // transformer, so its children are also processed. Other JSType implementations are returned
    // unchanged.
    Function<JSType, JSType> transformer = new JSCacheableTypeTransformerBase() {
      @NotNull
      @Override
      public JSType fun(@NotNull JSType type) {
        if (type instanceof JSTypeBaseImpl) {
          JSType t = createNewSource.fun((JSTypeBaseImpl)type);
          if (t == type) return t;
          return t.transformTypeHierarchy(this);
        }

        assert false;
        return type;
      }
    };
    return type.transformTypeHierarchy(transformer);
  }

  /**
   * Hash stored in the resolved id. Types for which resolvedEquals is true must return equal
   * values, because JSResolvedTypeIdImpl.equals compares hashes first.
   */
  protected abstract int resolvedHashCodeImpl();

  /**
   * Compares the owners of two resolved ids; by default this is strict equivalence with no
   * context.
   */
  protected boolean resolvedEquals(@Nullable JSType rType) {
    return isEquivalentTo(rType, null);
  }

  /**
   * Uses the source element's hash while that element is valid, and otherwise this object's
   * hashCode().
   */
  protected final int getSourceHashCode() {
    PsiElement e = getSource().getSourceElement();
    return e != null && e.isValid() ? e.hashCode() : hashCode();
  }

  @Override
  public final int resolvedHashCode() {
    return getResolvedTypeId().hashCode();
  }

  /**
   * Example: with a modification count of 42 the id is stored with trackId 42; after a PSI change
   * the count reads 43, so a new id is built and resolvedHashCodeImpl runs again. A missing or
   * invalid element gives trackerId -1, which produces an invalid id that has no cache.
   */
  @Override
  @NotNull
  public final JSResolvedTypeIdImpl getResolvedTypeId() {
    JSResolvedTypeIdImpl resolvedKey = myResolvedKey;
    PsiElement e = getSource().getSourceElement();
    boolean valid = e != null && e.isValid();
    Project project = valid ? e.getProject() : null;
    long trackerId = valid ? PsiModificationTracker.SERVICE.getInstance(project).getModificationCount() : -1;
    if (resolvedKey == null || resolvedKey.myTrackId != trackerId) {  // !valid -> trackerId == -1
      JSResolvedTypeIdCache localCache = null;
      if (project != null) {
        JSTypeComparingContextService service = JSTypeComparingContextService.getService(project);
        localCache = service.getResolvedTypeIdCacheCache();
      }
      resolvedKey = new JSResolvedTypeIdImpl(trackerId, resolvedHashCodeImpl(), localCache);
      myResolvedKey = resolvedKey;
    }
    return resolvedKey;
  }

  /**
   * Takes the separator from the presentation provider for the source element, which may be null.
   */
  @NotNull
  protected String getTypeSeparator() {
    return JSSymbolPresentationProvider.getDefaultTypeSeparator(getSource().getSourceElement());
  }

  /**
   * Ignored when the resolved id is invalid. Otherwise the value goes in through the id's local
   * cache, using value as the factory result.
   */
  @Override
  public <T> void setResolvedFlag(@NotNull Key<T> key, @Nullable T value) {
    JSResolvedTypeIdImpl cache = getResolvedTypeId();
    if (!cache.isValid()) return;

    cache.getLocalCachedValue(key, () -> value);
  }

  /**
   * Returns null for an invalid id, or when the cache has no value, because the factory yields
   * null.
   */
  @Override
  @Nullable
  public <T> T getResolvedFlag(@NotNull Key<T> key) {
    JSResolvedTypeIdImpl cache = getResolvedTypeId();
    if (!cache.isValid()) return null;

    return cache.getLocalCachedValue(key, () -> null);
  }

  /**
   * TypeScript gets a real record with no members; other languages get NO_RECORD_TYPE.
   */
  @NotNull
  protected final JSRecordType emptyRecordType() {
    return isTypeScript()
           ? new JSRecordTypeImpl(getSource(), Collections.emptyList())
           : JSTypeCastUtil.NO_RECORD_TYPE;
  }

  @Override
  public String toString() {
    return getTypeText();
  }

  /**
   * A nested holder defers reading unit-test mode and creating the sentinel until Holder is first
   * used.
   */
  private static final class Holder {
    private static final boolean TEST_MODE = ApplicationManager.getApplication().isUnitTestMode();
    /**
     * Matched by identity only; its toString tells it apart when debugging.
     */
    private static final JSType SELF_NO_TRANSFORMATION = new JSAnyType(JSTypeSource.SourceLanguage.JS, true) {
      @Override
      public String toString() {
        return "Self type";
      }
    };
  }

  /**
   * Inner, not static, so each id stays bound to the type that created it, and equality delegates
   * to that owner.
   */
  public final class JSResolvedTypeIdImpl implements JSResolvedTypeId {
    // unique ts ( PsiModificationTracker.getModificationCount() )

    private final long myTrackId;
    private final int myHashCode;
    @Nullable
    private final JSResolvedTypeIdCache myCache;

    public JSResolvedTypeIdImpl(long trackId, int hashCode, @Nullable JSResolvedTypeIdCache cache) {
      myTrackId = trackId;
      myHashCode = hashCode;
      myCache = cache;
    }

    public boolean isValid() {
      // -1 marks an id built without a valid source element.
      return myTrackId != -1;
    }

    @Override
    public int hashCode() {
      return myHashCode;
    }

    @NotNull
    @Override
    public JSType getOwnerType() {
      return JSTypeBaseImpl.this;
    }

    @Nullable
    public <T> T getLocalCachedValue(@NotNull Key<T> key, @NotNull Supplier<? extends T> factory) {
      if (isValid() && myCache != null) {
        return myCache.getLocalCachedValue(this, key, factory);
      }
      return factory.get();
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == this) return true;
      if (!(obj instanceof JSResolvedTypeId)) return false;
      // The cheap hash comparison runs before the possibly costly equivalence check on the owner
      // types.
      if (obj.hashCode() != hashCode()) return false;
      return resolvedEquals(((JSResolvedTypeId)obj).getOwnerType());
    }

    @Override
    public String toString() {
      return JSTypeBaseImpl.this.toString();
    }
  }
}
