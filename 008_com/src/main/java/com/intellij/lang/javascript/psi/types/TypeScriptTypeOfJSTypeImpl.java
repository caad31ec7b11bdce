/*
 * Represents a TypeScript typeof query type: it stores only the query text and resolves it when
 * substitute is called. Resolved elements are cached on the source element under
 * TYPEOF_RESOLVE_KEY and dropped when the type invalidation dependency changes. substitute
 * converts the resolved elements to types and merges them into one contextual union. It falls back
 * to the any type when the source is gone or nothing resolves. Assignability goes through the
 * substituted type, while equivalence compares the text and the source element.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.ecmascript6.TypeScriptQualifiedNameResolver;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCompileTimeType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.ParameterizedCachedValueProvider;
import com.intellij.util.ProcessingContext;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTypeOfJSTypeImpl extends JSSimpleTypeBaseImpl implements JSEvaluableType {

  /**
   * Computes the cached value from the (source element, query text) pair by resolving the text as
   * a qualified name from the source element.
   */
  private static final ParameterizedCachedValueProvider<Collection<? extends PsiElement>, Pair<PsiElement, String>> PROVIDER = sourceAndRef -> {
    PsiElement sourceElement = sourceAndRef.first;
    String refString = sourceAndRef.second;
    TypeScriptQualifiedNameResolver resolver = new TypeScriptQualifiedNameResolver(sourceElement, true);
    return CachedValueProvider.Result.create(resolver.resolveQualifiedName(refString), JSTypeUtils.getTypeInvalidationDependency());
  };

  public static final Key<ParameterizedCachedValue<Collection<? extends PsiElement>, Pair<PsiElement, String>>>
    TYPEOF_RESOLVE_KEY = Key.create("typeof.resolve.store");

  @NotNull
  private final String myText;

  @NotNull
  public String getText() {
    return myText;
  }

  public TypeScriptTypeOfJSTypeImpl(@NotNull String typeOfText, @NotNull JSTypeSource source) {
    super(source);
    myText = typeOfText;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Prints the query itself, so text a.b gives typeof a.b.
    builder.append("typeof " + myText);
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // Hashes the same facts that equivalence compares: class, source and query text.
    return Objects.hash(getClass(), getSourceHashCode(), getText().hashCode());
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // The query text alone cannot decide assignability, so the resolved type answers it, resolving
    // on each check.
    return substitute().isDirectlyAssignableType(elementType, processingContext);
  }

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new TypeScriptTypeOfJSTypeImpl(myText, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(
    @NotNull JSType type, ProcessingContext context, boolean allowResolve) {
    JSTypeSource source = getSource();
    PsiElement element = source.getSourceElement();
    // A missing or invalid source cannot be resolved, so such a type is never equivalent to
    // anything, itself included.
    if (element == null || !element.isValid()) {
      return false;
    }
    final boolean equivalent =
      type instanceof TypeScriptTypeOfJSTypeImpl && ((TypeScriptTypeOfJSTypeImpl)type).myText.equals(myText);
    // Equal text is not enough, because the same query in another scope may resolve differently;
    // the source elements must be the identical object.
    return equivalent && type.getSource().getSourceElement() == element;
  }

  @Override
  @NotNull
  public JSType substitute() {
    PsiElement sourceElement = getSource().getSourceElement();
    if (sourceElement != null && sourceElement.isValid()) {

      Collection<? extends PsiElement> elements = getTypeOfResultElements(sourceElement, myText);

      if (elements.size() > 0) {
        // The context of the source, when it is a type owner, is the declaration whose type holds
        // this query; it is excluded so let x: typeof x does not resolve to itself.
        PsiElement parent = sourceElement.getContext();
        JSTypeOwner owner = parent instanceof JSTypeOwner ? (JSTypeOwner)parent : null;
        return convertResolvedElementsToType(elements, owner);
      }
    }
    // Also reached when resolution finds no elements.
    return JSAnyType.get(sourceElement, false);
  }

  @NotNull
  public static Collection<? extends PsiElement> getTypeOfResultElements(
    @NotNull final PsiElement sourceElement,
    @NotNull String refString) {
    CachedValuesManager manager = CachedValuesManager.getManager(sourceElement.getProject());
    // Runs PROVIDER on first access and then reuses the stored collection until invalidation.
    Collection<? extends PsiElement> cachedData =
      manager.getParameterizedCachedValue(sourceElement, TYPEOF_RESOLVE_KEY, PROVIDER, false, Pair.create(sourceElement, refString));
    return cachedData;
  }

  @NotNull
  private JSType convertResolvedElementsToType(Collection<? extends PsiElement> elements, @Nullable final JSTypeOwner owner) {
    // Skips null, compile-time-only and non-instantiated elements and the owner, converts the
    // rest, and drops elements that give no type.
    List<JSType> results = elements
      .stream()
      .filter(el -> isRealElement(el) && !el.isEquivalentTo((com.intellij.psi.PsiElement)owner))
      .map(el -> toType(el))
      .filter(el -> el != null)
      .collect(Collectors.toList());
    // All surviving types form one contextual union, which is then simplified without resolving
    // them.
    JSType type =
      JSCompositeTypeImpl.optimizeTypeIfComposite(JSContextualUnionTypeImpl.getContextualUnionType(results, getSource()),
                                                  JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_NO_RESOLVE);
    return type;
  }

  @Nullable
  private static JSType toType(@NotNull PsiElement el) {
    // Modules get a type built for the module; any other element gets its type evaluated for a
    // typeof position.
    if (el instanceof TypeScriptModule) {
      return TypeScriptTypeParser.buildTypeForModule((TypeScriptModule)el);
    }
    else {
      return JSResolveUtil.getElementJSType(el, JSEvaluateContext.JSEvaluationPlace.TS_TYPEOF_TYPE);
    }
  }

  private static boolean isRealElement(@Nullable PsiElement el) {
    // Compile-time-only elements and uninstantiated modules have no runtime value for typeof to
    // describe.
    return el != null && !(el instanceof TypeScriptCompileTimeType) &&
           !(el instanceof TypeScriptModule && !((TypeScriptModule)el).isInstantiated());
  }
}
