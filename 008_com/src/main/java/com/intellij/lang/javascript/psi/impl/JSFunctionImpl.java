/*
 * Implements a function declaration in the JavaScript PSI tree and works out its return type,
 * constructor status, icon, namespace and navigation target. The return type comes from
 * `evaluateReturnTypeFromHierarchy`: a strict declared type wins, otherwise the nearest overridden
 * method's type is used. ActionScript then refines Vector element types from the call site, while
 * other dialects widen or keep literal types through `getWidenReturnType`. Constructor checks read
 * the stub before touching the AST. The namespace is computed once per PSI modification count and
 * shared by `getNamespace`, `getJSContext` and `isNamespaceExplicitlyDeclared`.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.icons.AllIcons;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionDeclaration;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSSuppressionHolder;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.resolve.ActionScriptResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStub;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyType;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.PlatformIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSFunctionImpl<StubT extends JSFunctionStub<?>> extends JSFunctionBaseImpl<StubT> implements JSSuppressionHolder, JSFunctionDeclaration {
  /**
   * Returned by `getFunctionIcon` for members whose kind is `CONSTRUCTOR`.
   */
  public static final Icon CONSTRUCTOR_ICON = AllIcons.Nodes.Method;

  public JSFunctionImpl(final ASTNode node) {
    super(node);
  }

  public JSFunctionImpl(final StubT stub, final IStubElementType elementType) {
    super(stub, elementType);
  }

  /**
   * Uses the `CONTEXTUAL` kind, which is the only kind under which a function expression's
   * single-return type can be widened in `widenOneStatementReturnType`.
   */
  @Nullable
  public static JSType getReturnTypeInContext(@NotNull JSFunctionItem functionItem, @Nullable PsiElement context) {
    return getReturnTypeInContext(functionItem, context, JSExpectedTypeKind.CONTEXTUAL);
  }

  /**
   * Starts from the hierarchy-derived type, then picks one path by dialect. ActionScript uses the
   * call-site context to refine Vector types and ignores kind; every other dialect widens by kind
   * and ignores context.
   */
  @Nullable
  public static JSType getReturnTypeInContext(@NotNull JSFunctionItem functionItem, @Nullable PsiElement context,
                                              JSExpectedTypeKind kind) {
    JSType type = evaluateReturnTypeFromHierarchy(functionItem);
    if (DialectDetector.isActionScript(functionItem)) {
      return getActionScriptReturnTypeFromVector(functionItem, context, type);
    }
    else {
      return getWidenReturnType(functionItem, kind, type);
    }
  }

  @Nullable
  private static JSType getWidenReturnType(@NotNull JSFunctionItem functionItem, @NotNull JSExpectedTypeKind kind, @Nullable JSType type) {
    // Non-TypeScript dialects skip the literal-type rules: they only expand and optimize the type
    // recursively and take its apparent type.
    if (!DialectDetector.isTypeScript(functionItem)) {
      return JSTypeUtils.getApparentType(TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(type));
    }
    else {
      // The source element shows how the type was inferred. An expression inside a return
      // statement means a single inferred return. A union whose source is the function itself
      // means types merged from several returns. Any other source leaves the type unchanged.
      PsiElement sourceElement = type == null ? null : type.getSource().getSourceElement();
      if (sourceElement != null && sourceElement.getContext() instanceof JSReturnStatement) {
        type = widenOneStatementReturnType(functionItem, kind, type);
      }
      else if (type instanceof JSUnionType && sourceElement == functionItem) {
        type = widenMultiStatementReturnType(functionItem, (JSUnionType)type);
      }
      return type;
    }
  }

  @Nullable
  private static JSType widenMultiStatementReturnType(@NotNull JSFunctionItem functionItem, @NotNull JSUnionType type) {
    // Aliases are expanded first so that literal members hidden behind an alias are seen. If the
    // expanded type is not a union, widening is always applied.
    JSType expandedType = TypeScriptTypeRelations.expandAliasesRecursive(type);
    boolean prohibitWidening = false;
    // Widening is blocked only when every union member contains literal types. For example,
    // returns of "a" and "b" keep the literal union; returns of "a" and a plain string variable
    // get the apparent type instead.
    if (expandedType instanceof JSUnionType) {
      if (((JSUnionType)expandedType).getTypes()
        .stream()
        .allMatch(JSTypeUtils::containsLiteralTypes)) {
        prohibitWidening = true;
      }
    }

    // Both branches optimize the composite type and run subtype reduction against the function;
    // they differ only in whether the apparent type is taken first.
    return prohibitWidening ? TypeScriptTypeRelations.subtypeReduction(JSCompositeTypeImpl.optimizeTypeIfComposite(expandedType), functionItem)
                            : TypeScriptTypeRelations.subtypeReduction(JSTypeUtils.getApparentType(JSCompositeTypeImpl.optimizeTypeIfComposite(expandedType)),
                                                                       functionItem);
  }

  @Nullable
  private static JSType widenOneStatementReturnType(@NotNull JSFunctionItem functionItem,
                                                    @NotNull JSExpectedTypeKind kind,
                                                    @NotNull JSType type) {
    boolean prohibitWidening = false;
    // For a function expression, any kind other than `CONTEXTUAL` returns the type as inferred,
    // without widening.
    if (functionItem instanceof JSFunctionExpression) {
      if (kind != JSExpectedTypeKind.CONTEXTUAL) return type;

      // The expected type is looked up with the `WIDENING` kind. If it is a function type whose
      // return type contains literals, for example a callback expected to return "on" | "off", the
      // literal return type is kept.
      JSType expectedReturnType = JSDialectSpecificHandlersFactory
        .findExpectedType((JSFunctionExpression)functionItem, JSExpectedTypeKind.WIDENING);

      if (expectedReturnType instanceof JSFunctionTypeImpl &&
          JSTypeUtils.containsLiteralTypes(((JSFunctionTypeImpl)expectedReturnType).getReturnType())) {
        prohibitWidening = true;
      }
    }
    if (!prohibitWidening) {
      // A return type that expands to a union containing literals is also kept. A lone literal
      // that is not a union gets its apparent type.
      JSType expandedType = TypeScriptTypeRelations.expandAliasesRecursive(type);
      if (expandedType instanceof JSUnionType && JSTypeUtils.containsLiteralTypes(expandedType)) {
        prohibitWidening = true;
      }
    }

    return prohibitWidening ? type : JSTypeUtils.getApparentType(type);
  }

  /**
   * Only functions declared with an any type (`JSAnyType`) or a generic Vector type are refined;
   * every other type is returned unchanged.
   */
  @Nullable
  private static JSType getActionScriptReturnTypeFromVector(@NotNull JSFunctionItem functionItem,
                                                            @Nullable PsiElement context,
                                                            @Nullable JSType type) {
    String functionName;

    // `functionName` is assigned inside the condition, so it is read only after "pop" has been
    // compared. It holds either "pop" or "shift" when the branch runs.
    if (type instanceof JSAnyType &&
        ("pop".equals(functionName = functionItem.getName()) || "shift".equals(functionName))) {
      //noinspection ConstantConditions
      PsiElement clazz = JSResolveUtil.findParent(functionItem);

      JSType clazzType = clazz instanceof JSClass ? ((JSClass)clazz).getJSType() : null;
      if (clazzType != null) {
        // Applies only to calls through a qualified reference on the Vector class. For example,
        // with `v.pop()` the qualifier `v` supplies its qualified type, and the generic type from
        // that type's signature becomes the result.
        if (JSTypeUtils.isActionScriptVectorType(clazzType) && context instanceof JSReferenceExpression) {
          JSExpression instance = ((JSReferenceExpression)context).getQualifier();

          if (instance != null) {
            String type1 = JSResolveUtil.getQualifiedExpressionType(instance, context.getContainingFile());

            if (type1 != null) {
              JSResolveUtil.GenericSignature genericSignature = JSResolveUtil.extractGenericSignature(
                type1);
              if (genericSignature != null) {
                return JSTypeUtils.createType(genericSignature.genericType,
                                              JSTypeSourceFactory.createTypeSource(context));
              }
            }
          }
        }
      }
    }
    else if (JSGenericTypeImpl.isGenericActionScriptVectorType(type) && context instanceof JSExpression) {
      JSExpression contextExpression = (JSExpression)context;
      JSExpression callExpression = contextExpression;

      // When the context is not a reference, `callExpression` still equals `contextExpression`,
      // and the check below skips the lookup.
      if (context instanceof JSReferenceExpression) callExpression = ((JSReferenceExpression)context).getQualifier();

      if (callExpression != null && callExpression != contextExpression) {
        JSExpression target = callExpression;

        PsiElement maybeCallExpression = callExpression.getContext();
        // When the qualifier is the callee of a call, the type of the whole call is used rather
        // than the type of the callee.
        if (maybeCallExpression instanceof JSCallExpression) target = (JSExpression)maybeCallExpression;

        String calleeType = JSResolveUtil.getQualifiedExpressionType(target, contextExpression.getContainingFile());

        // A type is accepted only if its text is exactly "Vector" or starts with "Vector.<"; any
        // other text leaves the declared type in place.
        if (calleeType != null && (calleeType.equals("Vector") || calleeType.startsWith("Vector.<"))) {
          return JSTypeUtils.createType(calleeType, JSTypeSourceFactory.createTypeSource(context));
        }
      }
    }

    return type;
  }

  @Nullable
  public static JSType evaluateReturnTypeFromHierarchy(@NotNull JSFunctionItem functionItem) {
    JSType type = functionItem.getReturnType();

    // A strict source type that is not evaluate-only is final, and overridden methods are not
    // consulted.
    if (type != null && type.getSource().isStrict() && !(type instanceof JSEvaluableOnlyType)) {
      return type;
    }
    if (functionItem.isOverride()) {
      Ref<JSFunction> overriddenFunction = Ref.create(null);
      // The processor keeps searching while it returns true, that is, while the visited method is
      // null or has no return type. `overriddenFunction` ends up holding the last method visited.
      JSInheritanceUtil.processNearestOverriddenMethods(functionItem, item -> {
        final JSFunction function = item;
        overriddenFunction.set(function);
        return function == null || function.getReturnType() == null;
      });
      if (!overriddenFunction.isNull()) {
        type = overriddenFunction.get().getReturnType();
      }
    }
    return type;
  }

  public boolean isConstructor() {
    // The stub answers without loading the AST. The AST rules below apply only when no stub is
    // present.
    final JSFunctionStubBase stub = (JSFunctionStubBase)getGreenStub();
    if (stub != null) {
      return stub.isConstructor();
    }

    PsiElement parent = JSResolveUtil.findParent(this);
    if (parent instanceof JSClass) {
      DialectOptionHolder holder = DialectDetector.dialectOfElement(this);
      // In ECMAScript 6 classes the constructor is the member named "constructor", compared
      // case-sensitively. Other classes match the class name against the function name after
      // `replaceInternalName`.
      if (holder != null &&
          holder.isECMA6) {
        return Comparing.equal("constructor", getName(), true);
      }
      return Comparing.equal(((JSClass)parent).getName(), ActionScriptResolveUtil.replaceInternalName(getName()), true);
    }
    return super.isConstructor();
  }

  public boolean isOverride() {
    return super.isOverride();
  }

  /**
   * JS visitors get the declaration-specific callback; any other visitor receives the generic
   * element visit.
   */
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSFunctionDeclaration(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Nullable
  @Override
  public Icon getIcon(final int flags) {
    return getFunctionIcon(this, flags);
  }

  /**
   * Kind-specific icons are used only for functions inside a class or package statement that have
   * an attribute list. Every other item falls through to `getFunctionBaseIcon`.
   */
  public static Icon getFunctionIcon(final JSFunctionItem item, final int flags) {
    PsiElement parent = JSResolveUtil.findParent(item);

    if (parent instanceof JSClass || parent instanceof JSPackageStatement) {
      // class member is retrieved.
      JSAttributeList attributeList = item instanceof JSAttributeListOwner ? ((JSAttributeListOwner)item).getAttributeList() : null;
      Icon icon = null;
      if (attributeList != null && item instanceof JSFunction) {
        JSFunction function = (JSFunction)item;
        final JSFunction.FunctionKind kind = function.getKind();
        // The static modifier chooses between the static and instance property icons for getters
        // and setters. For simple methods and constructors it is passed on only to
        // `blendModifierFlags`.
        boolean isStatic = attributeList.hasModifier(JSAttributeList.ModifierType.STATIC);
        switch (kind) {
          case GETTER:
            icon = isStatic ? AllIcons.Nodes.PropertyReadStatic : AllIcons.Nodes.PropertyRead;
            break;
          case SETTER:
            icon = isStatic ? AllIcons.Nodes.PropertyWriteStatic : AllIcons.Nodes.PropertyWrite;
            break;
          case CONSTRUCTOR:
            icon = CONSTRUCTOR_ICON;
            break;
          case SIMPLE:
            icon = PlatformIcons.METHOD_ICON;
            break;
          default:
            assert false : "unexpected kind: " + kind;
            icon = PlatformIcons.METHOD_ICON;
        }
        icon = blendModifierFlags(icon, attributeList, kind == JSFunction.FunctionKind.SIMPLE);
        return iconWithVisibilityIfNeeded(flags, icon, null);
      }
    }
    return getIcon(item, getFunctionBaseIcon(item), flags);
  }

  /** Modifier overlays (static, final) are not drawn in this part: the icon is kept. */
  private static Icon blendModifierFlags(Icon icon, JSAttributeList attributeList, boolean simpleFunction) {
    return icon;
  }

  /** Visibility marks are not drawn in this part: the icon is kept. */
  private static Icon iconWithVisibilityIfNeeded(int flags, Icon icon, @Nullable Icon visibilityIcon) {
    return icon;
  }

  private static Icon getIcon(@NotNull JSFunctionItem item, Icon icon, int flags) {
    return icon;
  }

  /**
   * Stores the cached namespace on each function under a single key.
   */
  private static final com.intellij.openapi.util.Key<com.intellij.psi.util.ParameterizedCachedValue<JSNamespace, JSFunctionImpl<?>>> NAMESPACE_PROVIDER_KEY =
    com.intellij.openapi.util.Key.create("js.function.namespace");

  /** The namespace of a function: what its qualified name has before its name; class members are on the instance side unless static. */
  private static final com.intellij.psi.util.ParameterizedCachedValueProvider<JSNamespace, JSFunctionImpl<?>> NAMESPACE_PROVIDER = function -> {
    // Functions outside a class keep the `STATIC` context. A class member becomes `INSTANCE`
    // unless its attribute list carries the static modifier.
    JSContext context = JSContext.STATIC;
    if (function.getParent() instanceof JSClass) {
      JSAttributeList list = function.getAttributeList();
      context = list != null && list.hasModifier(JSAttributeList.ModifierType.STATIC) ? JSContext.STATIC : JSContext.INSTANCE;
    }
    JSNamespace namespace = com.intellij.lang.javascript.psi.types.JSNamedTypeFactory.createNamespace(
      JSDeclarationImplUtil.getNamespace(function), context, function, JSDeclarationImplUtil.isNamespaceExplicitlyDeclared(function));
    // Tying the result to the PSI modification count means any PSI change recomputes the namespace
    // on next access.
    return com.intellij.psi.util.CachedValueProvider.Result.create(namespace, com.intellij.psi.util.PsiModificationTracker.MODIFICATION_COUNT);
  };

  /** The written return type's text ("*" of "function f():*"), or null. */
  @Nullable
  private String getReturnTypeString() {
    com.intellij.lang.javascript.psi.JSType type = getReturnType();
    return type != null ? type.getTypeText() : null;
  }

  @NotNull
  public static Icon getFunctionBaseIcon(@NotNull final JSFunctionItem item) {
    // `FUNCTION_ICON` is chosen only when there is no namespace and the namespace counts as
    // explicitly declared; every other case gets `METHOD_ICON`.
    final boolean func = item.getNamespace() == null && item.isNamespaceExplicitlyDeclared();
    return func ? PlatformIcons.FUNCTION_ICON : PlatformIcons.METHOD_ICON;
  }

  @Nullable
  public final JSQualifiedName getNamespace() {
    return getJSNamespace().getQualifiedName();
  }

  @NotNull
  public final JSContext getJSContext() {
    return getJSNamespace().getJSContext();
  }

  public final boolean isNamespaceExplicitlyDeclared() {
    // Reads back the flag that the provider passed to `createNamespace` from
    // `JSDeclarationImplUtil.isNamespaceExplicitlyDeclared`.
    return getJSNamespace().isSourceStrict();
  }

  @NotNull
  public final JSNamespace getJSNamespace() {
    // Passes this function both as the holder and as the provider's parameter, so the three
    // namespace accessors above share one cached value.
    return CachedValuesManager.getManager(getProject()).getParameterizedCachedValue(this, NAMESPACE_PROVIDER_KEY, NAMESPACE_PROVIDER, false, this);
  }

  @Override
  @NotNull
  public SearchScope getUseScope() {
    // Constructors keep the inherited use scope; every other function asks `JSUseScopeProvider`.
    if (isConstructor()) {
      return super.getUseScope();
    }
    else {
      return JSUseScopeProvider.findUseScope(this);
    }
  }

  @NotNull
  @Override
  public PsiElement getNavigationElement() {
    PsiElement parent = getParent();
    if (parent instanceof JSClass) {
      PsiElement parentOriginalElement = parent.getNavigationElement();

      // Only when the parent class navigates somewhere else is a counterpart with the same name
      // and kind looked up there. A native constructor with no counterpart navigates to that class
      // itself, and any other unmatched function navigates to itself.
      if (parentOriginalElement != parent) {
        PsiElement navigationElement = ((JSClass)parentOriginalElement).findFunctionByNameAndKind(getName(), getKind());

        if (navigationElement == null && isActionScriptDecompiledConstructor()) navigationElement = parentOriginalElement;
        else if (navigationElement == null) navigationElement = this;
        return navigationElement;
      }
    }
    return JSPsiImplUtils.findTopLevelNavigatableElement(this);
  }

  /**
   * True only for an ActionScript constructor carrying the native modifier whose parameter list
   * exists and is empty and whose return type text is "*".
   */
  private boolean isActionScriptDecompiledConstructor() {
    if (isConstructor() && DialectDetector.isActionScript(this)) {
      final JSAttributeList list = getAttributeList();
      if (list != null &&
          list.hasModifier(JSAttributeList.ModifierType.NATIVE)) {
        JSParameterList parameterList = getParameterList();
        if (parameterList == null || parameterList.getParameters().length != 0) return false;
        if (!"*".equals(getReturnTypeString())) return false;
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isEquivalentTo(final PsiElement another) {
    // A variable with the same name is equivalent when it counts as an implicit accessor of this
    // function; otherwise the inherited comparison decides.
    if (another instanceof JSVariable) {
      String anotherName = ((JSVariable)another).getName();
      if (Comparing.equal(getName(), anotherName)) {
        if (ActionScriptResolveUtil.fieldIsImplicitAccessorMethod(this, (JSVariable)another)) return true;
      }
    }
    return super.isEquivalentTo(another);
  }
}
