/*
 * Works out the props a React component accepts, from two kinds of source. The first is
 * `propTypes` declarations, found by qualified name. The second is declared types: Flow generics,
 * TypeScript types, function parameters and a class `props` field. resolveNamespacePropTypes
 * resolves the `.propTypes` namespace, unwraps initializers and getters down to object literals,
 * and turns each property, including spread-in ones, into an implicit element. getGenericPropType
 * evaluates every element of a component by its PSI kind, unions the results and applies the tag's
 * generic substitution. fromPropType and toPropType translate between PropTypes validator
 * expressions and JSType in each direction. The class keeps no mutable state; only the spread
 * fallback uses RecursionManager to stop cyclic spreads.
 */
package com.intellij.lang.javascript.frameworks.react;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.flow.psi.impl.FlowJSTypeCastImpl;
import com.intellij.lang.javascript.frameworks.react.tsx.TypeScriptReactComponentUtil;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSpreadExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.impl.JSLocalImplicitElementImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.resolve.ES6QualifiedNameResolver;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementImpl;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSArrayTypeImpl;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSContextualUnionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.psi.types.evaluable.JSTypeWithDeclarations;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSXPropTypesUtil {
  
  /**
   * Last reference name that marks a validator as required, as in `PropTypes.string.isRequired`;
   * isRequired tests for it and fromPropType strips it.
   */
  @NonNls public static final String PROPS_IS_REQUIRED_NAME = "isRequired";
  /**
   * Member name looked up in a class's record type and in a generic component instance type to
   * find its props.
   */
  @NonNls public static final String PROPS_FIELD_NAME = "props";

  @NotNull
  public static Stream<JSPsiElementBase> resolveNamespacePropTypes(@NotNull ReactComponent reactComponent,
                                                                   @NotNull GlobalSearchScope scope) {
    // `replace` swaps every occurrence, so "Foo.props" becomes "Foo.propTypes"; a namespace
    // without ".props" is looked up unchanged.
    String namespace = reactComponent.getNamespace().replace(".props", ".propTypes");
    Collection<JSPsiElementBase> elements = JSClassResolver.getInstance().findElementsByQNameIncludingImplicit(namespace, scope);
    // No matching elements means no props, so the per-element unwrapping below is skipped.
    if (elements.size() == 0) {
      return Stream.empty();
    }
    // Several found elements can lead to the same literal and so to equal results, which
    // `distinct` collapses by equals.
    return elements.stream().flatMap(element -> getPropTypesForNamespaceElement(element)).distinct();
  }

  @NotNull
  private static Stream<JSPsiElementBase> getPropTypesForNamespaceElement(@NotNull JSPsiElementBase element) {
    // Each meaningful element is unwrapped step by step, and a step only replaces `toProcess` when
    // it produces something, so later checks see the deepest form reached.
    Collection<PsiElement> meaningfulElements = JSStubBasedPsiTreeUtil.calculateMeaningfulElements(element);
    return meaningfulElements.stream()
      .flatMap(el -> {
        PsiElement toProcess = el;

        // Covers forms such as `static propTypes = {...}`, where the literal is the owner's
        // initializer.
        if (toProcess instanceof JSInitializerOwner) {
          JSExpression expression = ((JSInitializerOwner)toProcess).getInitializerOrStub();
          if (expression != null) {
            toProcess = expression;
          }
        }

        // Assignments whose initializer is a reference, as in `Foo.propTypes = Base.propTypes`,
        // are followed to the first resolved element. If nothing resolves, `toProcess` becomes
        // null and the element yields nothing.
        if (toProcess instanceof JSDefinitionExpression) {
          String reference = ((JSDefinitionExpression)toProcess).getInitializerReference();
          if (!StringUtil.isEmptyOrSpaces(reference)) {
            Collection<PsiElement> expressionElements =
              new ES6QualifiedNameResolver(toProcess, true).resolveQualifiedName(reference);
            toProcess = ContainerUtil.getFirstItem(expressionElements);
          }
          else {
            JSExpression initializer = ((JSDefinitionExpression)toProcess).getInitializerOrStub();
            if (initializer != null) {
              toProcess = initializer;
            }
          }
        }

        // Handles `static get propTypes() { return {...}; }`, but only with exactly one returned
        // expression; a getter with several returns yields nothing.
        if (toProcess instanceof JSFunction && ((JSFunction)toProcess).isGetProperty()) {
          List<JSExpression> expressions = JSStubBasedPsiTreeUtil.findReturnedExpressions((JSFunction)toProcess);
          if (expressions.size() == 1) {
            toProcess = ContainerUtil.getFirstItem(expressions);
          }
        }

        // Only an object literal reached by the steps above produces prop elements; every other
        // end form gives an empty stream.
        if (toProcess instanceof JSObjectLiteralExpression) {
          return convertObjectLiteralToPropsType((JSObjectLiteralExpression)toProcess);
        }

        return Stream.empty();
      });
  }

  @NotNull
  private static Stream<JSPsiElementBase> convertObjectLiteralToPropsType(@NotNull JSObjectLiteralExpression elementCandidate) {
    // Spreads are included, so `{...Base.propTypes, a: PropTypes.string}` contributes both, in
    // source order.
    JSElement[] properties = elementCandidate.getPropertiesIncludingSpreads();
    if (properties.length == 0) return Stream.empty();

    List<JSPsiElementBase> result = ContainerUtil.newSmartList();
    // Elements that are neither a property nor a spread are skipped.
    for (JSElement property : properties) {
      if (property instanceof JSProperty) {
        addSimpleProperty(result, (JSProperty)property);
      }
      else if (property instanceof JSSpreadExpression) {
        addSpreadProperties(result, (JSSpreadExpression)property);
      }
    }

    return result.stream();
  }

  /**
   * Adds the props contributed by `...expr`: each member of the evaluated type's record form adds
   * its source element. A JSProperty source goes through addSimpleProperty, another
   * JSPsiElementBase is added as is, and any other source is dropped.
   */
  private static void addSpreadProperties(@NotNull List<JSPsiElementBase> result, @NotNull JSSpreadExpression element) {
    PsiFile file = element.getContainingFile();
    // A spread with no containing file contributes nothing.
    if (file == null) return;
    JSType type = element.getInnerExpressionType();
    if (type == null) return;
    JSRecordType recordType = type.asRecordType();
    Collection<JSRecordType.PropertySignature> properties = recordType.getProperties();
    for (JSRecordType.PropertySignature member : properties) {
      PsiElement sourceElement = member.getMemberSource().getSingleElement();
      if (sourceElement instanceof JSProperty) {
        addSimpleProperty(result, (JSProperty)sourceElement);
      }
      else if (sourceElement instanceof JSPsiElementBase) {
        result.add((JSPsiElementBase)sourceElement);
      }
    }

    // When the record form has no members but the type still carries declarations, each
    // declaration is treated like a namespace element. Keying the recursion guard on the spread
    // stops cycles such as A.propTypes spreading B.propTypes, which spreads A again.
    if (properties.isEmpty() && type instanceof JSTypeWithDeclarations) {
      List<JSPsiElementBase> resultsFromSpread = RecursionManager.doPreventingRecursion(element, false, () ->
        StreamEx
          .of(((JSTypeWithDeclarations)type).getDeclarations())
          .select(JSPsiElementBase.class)
          .flatMap(JSXPropTypesUtil::getPropTypesForNamespaceElement)
          .toList()
      );

      // The guard returns null when it detects recursion, and the spread then adds nothing more.
      if (resultsFromSpread != null) {
        result.addAll(resultsFromSpread);
      }
    }
  }

  /**
   * Adds the first indexed implicit element whose qualified name ends with "props." plus its own
   * name, e.g. name "title" with "Foo.props.title", and then returns. Otherwise a local implicit
   * element is created; unnamed properties add nothing.
   */
  private static void addSimpleProperty(@NotNull List<JSPsiElementBase> result, @NotNull JSProperty property) {
    String name = property.getName();
    if (name != null) {
      JSElementIndexingData data = property.getIndexingData();
      if (data != null) {
        Collection<JSImplicitElement> elements = data.getImplicitElements();
        if (elements != null) {
          for (JSImplicitElement element : elements) {
            if (element.getQualifiedName().endsWith("props." + element.getName())) {
              result.add(element);
              return;
            }
          }
        }
      }

      result.add(createSimpleImplicitElement(property, name));
    }
  }

  @NotNull
  public static JSImplicitElementImpl createImplicitReactPropsElement(@NotNull JSProperty property, @NotNull JSQualifiedNameImpl prop) {
    // Builds an implicit property element named by `prop` and anchored at `property`, with the
    // namespace marked as explicitly declared.
    JSImplicitElementImpl.Builder propBuilder = new JSImplicitElementImpl.Builder(prop, property)
      .setContext(JSContext.UNKNOWN)
      .setType(JSImplicitElement.Type.Property)
      .setNamespaceExplicitlyDeclared(true);

    JSExpression value = property.getValue();

    // The type string is the serialized fromPropType result, so `PropTypes.number` is stored as
    // the serialized Number type; a property without a value gets no type string.
    if (value != null) {
      JSType jsType = JSXPropTypesUtil.fromPropType(value);
      propBuilder = propBuilder.setTypeString(JSTypeUtils.serializeType(jsType));
    }
    // The user string "r" is set only when isRequired holds; a null value is never required.
    if (isRequired(value)) propBuilder.setUserString("r");

    return propBuilder.toImplicitElement();
  }

  private static JSImplicitElement createSimpleImplicitElement(@NotNull JSProperty property, @NotNull String name) {
    // Unlike createImplicitReactPropsElement, this does not evaluate the property's value at all.
    return new JSLocalImplicitElementImpl(name, null, property, JSImplicitElement.Type.Property);
  }

  /**
   * True only when the outermost node is a reference named isRequired. This includes
   * `PropTypes.shape({...}).isRequired`, since the call sits in the qualifier.
   */
  private static boolean isRequired(@Nullable JSExpression value) {
    if (value instanceof JSReferenceExpression && PROPS_IS_REQUIRED_NAME.equals(((JSReferenceExpression)value).getReferenceName())) {
      return true;
    }
    return false;
  }

  /**
   * @param contextClass class
   * @param stateGenerics true returns the State type argument of the React class, otherwise the Props type argument
   * @return declared Props or State type for React class
   */
  public static @Nullable JSType getFlowGenericTypes(@NotNull JSClass contextClass, boolean stateGenerics) {
    // Scans the extends list, and the first member whose last segment is a React component name
    // and has enough type arguments decides. With stateGenerics, `min` is 1: two arguments give
    // index 1, and exactly three give index 2. A matching member with too few arguments does not
    // stop the loop.
    JSReferenceList list = contextClass.getExtendsList();
    if (list == null) return null;
    for (JSReferenceListMember member : list.getMembers()) {
      String text = member.getReferenceText();
      if (text != null && isPossibleReactClassName(text)) {
        JSTypeDeclaration typeDeclaration[] = member.getTypeArguments();
        int min = stateGenerics ? 1 : 0;
        if (typeDeclaration.length > min) {
          JSTypeDeclaration type = typeDeclaration.length == 3 ? typeDeclaration[min + 1] : typeDeclaration[min];
          return type.getJSType();
        }
      }
    }
    return null;
  }

  public static boolean isPossibleReactClassName(@NotNull String text) {
    // Takes the last dotted segment: "React.Component" gives "Component", a plain "Component"
    // stays whole, and "React." has `index` equal to the length, so the whole text is used.
    int index = text.lastIndexOf('.') + 1;
    String lastPart = text.contains(".") && index < text.length() ? text.substring(index) : text;
    return TypeScriptReactComponentUtil.REACT_COMPONENT_NAMES.contains(lastPart);
  }

  @NotNull
  public static JSType fromPropType(@NotNull JSExpression expression) {
    // `PropTypes.number.isRequired` is reduced to `PropTypes.number` and mapped the same way. A
    // bare `isRequired` has a null qualifier and falls through to any.
    if (expression instanceof JSReferenceExpression && PROPS_IS_REQUIRED_NAME.equals(((JSReferenceExpression)expression).getReferenceName()))
      expression = ((JSReferenceExpression)expression).getQualifier();
    JSTypeSource emptySource = JSTypeSource.EMPTY;
    if (expression instanceof JSReferenceExpression) {
      String name = ((JSReferenceExpression)expression).getReferenceName();
      // Only the last reference name counts, so any qualifier works; "string" becomes the named
      // type "String" and "array" becomes "Array".
      if ("string".equals(name) || "object".equals(name) || "number".equals(name) || "array".equals(name) || "symbol".equals(name)) {
        return JSNamedTypeFactory.createType(StringUtil.capitalize(name), emptySource, JSContext.INSTANCE);
      }
      else if ("bool".equals(name)) {
        return JSNamedTypeFactory.createType("Boolean", emptySource, JSContext.INSTANCE);
      }
      else if ("func".equals(name)) {
        // `func` maps to a plain function type with no known parameters.
        return JSNamedTypeFactory.createFunctionType(emptySource, JSTypeContext.INSTANCE, false);
      }
    }
    if (expression instanceof JSCallExpression) {
      JSExpression methodExpression = ((JSCallExpression)expression).getMethodExpression();
      // Calls whose callee is not a reference cannot be matched by name and map to any.
      if (!(methodExpression instanceof JSReferenceExpression)) return JSAnyType.get(emptySource);
      String name = ((JSReferenceExpression)methodExpression).getReferenceName();
      JSExpression firstArgument = ArrayUtil.getFirstElement(((JSCallExpression)expression).getArguments());
      // The argument's source text is used as the type name, so `instanceOf(models.User)` gives a
      // named type "models.User".
      if (StringUtil.equals(name, "instanceOf") && firstArgument instanceof JSReferenceExpression) {
        String text = firstArgument.getText();
        return JSNamedTypeFactory.createType(text, emptySource, JSContext.INSTANCE);
      }
      else if (StringUtil.equals(name, "shape") && firstArgument instanceof JSObjectLiteralExpression) {
        JSObjectLiteralExpression shapeLiteral = (JSObjectLiteralExpression)firstArgument;
        // Each shape entry with both a name and a value becomes a property signature whose type
        // comes from recursing into the value; entries missing either are dropped.
        List<JSRecordType.TypeMember> properties = ContainerUtil.mapNotNull(
          shapeLiteral.getProperties(),
          t -> {
            String name2 = t.getName();
            JSExpression value = t.getValue();
            if (name2 != null && value != null) {
              return new JSRecordTypeImpl.PropertySignatureImpl(name2, fromPropType(value), isRequired(value));
            }
            return null;
          });
        return new JSRecordTypeImpl(emptySource, properties);
      }
      else if (StringUtil.equals(name, "oneOf") && firstArgument instanceof JSArrayLiteralExpression) {
        // Only literal elements are kept, each typed from its constant, so `oneOf(['a', 1])`
        // combines two constant types and identifiers in the array are ignored.
        JSExpression[] expressions = ((JSArrayLiteralExpression)firstArgument).getExpressions();
        List<JSType> types = ContainerUtil.mapNotNull(expressions, e -> {
          return e instanceof JSLiteralExpression ? JSTypeEvaluator.getTypeFromConstant(e) : null;
        });
        return new JSCompositeTypeImpl(emptySource, types);
      }
      else if (StringUtil.equals(name, "arrayOf") && firstArgument != null) {
        // Recurses on the element validator, so `arrayOf(PropTypes.number)` becomes an array of
        // Number.
        return new JSArrayTypeImpl(fromPropType(firstArgument), emptySource);
      }
    }
    // Any other form, including calls such as `oneOfType(...)`, maps to the any type.
    return JSAnyType.get(emptySource);
  }

  @NotNull
  public static String toPropType(String qualifier, @Nullable JSType type, @NotNull PsiElement context) {
    // Any and union types skip the function test, so a union that no later branch matches ends as
    // ".any".
    if (type != null && !(type instanceof JSAnyType) && !(type instanceof JSUnionOrIntersectionType) &&
        JSTypeUtils.hasFunctionType(type, false, context)) {
      return qualifier + ".func";
    }
    else if (type instanceof JSRecordType) {
      // Record members that are not property signatures render as empty strings, and they still
      // take part in the comma join.
      return qualifier + String.format(".shape({%s})", StringUtil.join(((JSRecordType)type).getTypeMembers(), t -> {
        if (t instanceof JSRecordType.PropertySignature) {
          return ((JSRecordType.PropertySignature)t).getMemberName() +
                 ":" +
                 toPropType(qualifier, ((JSRecordType.PropertySignature)t).getJSType(), context);
        }
        return "";
      }, ","));
    }
    else if (type instanceof JSBooleanType) {
      return qualifier + ".bool";
    }
    else if (type instanceof JSStringType) {
      return qualifier + ".string";
    }
    else if (type instanceof JSNumberType) {
      return qualifier + ".number";
    }
    else if (type instanceof JSArrayType) {
      return qualifier + String.format(".arrayOf(%s)", toPropType(qualifier, ((JSArrayType)type).getType(), context));
    }
    else {
      return qualifier + ".any";
    }
  }

  /**
   * Returns Props type for xml tag and React components
   */
  @Nullable
  public static JSType getGenericPropType(@NotNull XmlTag tag, @NotNull ReactComponent reactComponent) {
    // Non-JSX files and components without elements give null. Each element is evaluated on its
    // own, and null results are dropped before combining.
    if (!DialectDetector.isJSX(tag)) return null;
    Collection<? extends PsiElement> elements = reactComponent.getElements();
    if (elements.isEmpty()) return null;
    List<JSType> results = ContainerUtil.newSmartList();
    for (PsiElement component : elements) {
      JSType currentResult = getPropsTypeFromPsiElement(component, tag);
      ContainerUtil.addIfNotNull(results, currentResult);
    }
    return unionPropTypes(tag, results);
  }

  @Nullable
  private static JSType unionPropTypes(@NotNull XmlTag tag, @NotNull List<JSType> results) {
    // No results give null, one result is returned as is, and several become a contextual union
    // whose source is the tag.
    return results.size() <= 1 ? ContainerUtil.getFirstItem(results)
                               : JSContextualUnionTypeImpl.getContextualUnionType(
                                 results, JSTypeSourceFactory.createTypeSource(tag, false));
  }


  @Nullable
  private static JSType getTypeFromFunctionParameter(@NotNull JSFunction resolve) {
    // Only the function's own parameters are used.
    JSParameterListElement[] parameters = resolve.getParameters();
    JSType typeFromParam = getPropsTypeFromParameters(parameters);
    if (typeFromParam != null) return typeFromParam;
    return null;
  }

  @Nullable
  private static JSType getPropsTypeFromParameters(@NotNull JSParameterListElement[] parameters) {
    // Only functions with one or two parameters are treated as components, and only the first
    // parameter is read as props.
    if (parameters.length == 0 || parameters.length > 2) return null;
    JSParameterListElement propParameter = parameters[0];

    boolean hasTypeElement = propParameter.getTypeElement() != null;

    final JSType type = propParameter.getJSType();
    if (type != null) {
      // An explicitly annotated parameter keeps its type; an inferred type is copied as
      // non-strict.
      return hasTypeElement ? type : type.copyWithStrict(false);
    }
    final JSType elementType;

    // Without any JS type, the element type is evaluated only in TypeScript; elsewhere the result
    // is null.
    elementType =
      DialectDetector.isTypeScript(propParameter) ? JSResolveUtil.getElementJSType(propParameter, JSEvaluateContext.JSEvaluationPlace.DEFAULT)
                                                  : null;
    return elementType;
  }

  @Nullable
  private static JSType getPropsTypeFromPsiElementImpl(@NotNull XmlTag tag, @Nullable PsiElement elementOrExpression) {
    // Dispatches on the element's kind after unwrapping an assignment to its initializer; classes
    // and functions are handled in every dialect.
    if (elementOrExpression == null) return null;

    if (elementOrExpression instanceof JSDefinitionExpression) {
      JSExpression expression = ((JSDefinitionExpression)elementOrExpression).getInitializerOrStub();
      if (expression != null) {
        elementOrExpression = expression;
      }
    }

    // A Flow cast such as `(x: Props)` yields props from its declared result type; if that is
    // missing, the checks below still run on the cast.
    if (elementOrExpression instanceof FlowJSTypeCastImpl) {
      JSTypeDeclaration resultType = ((FlowJSTypeCastImpl)elementOrExpression).getResultType();

      if (resultType != null) {
        JSType jsType = resultType.getJSType();
        return getPropsTypeFromJsType(tag, jsType);
      }
    }

    if (elementOrExpression instanceof JSClass) {
      return getPropsTypeFromClass(tag, (JSClass)elementOrExpression);
    }
    if (elementOrExpression instanceof JSFunction) {
      return getPropsTypeFromFunction(tag, (JSFunction)elementOrExpression);
    }

    // Any other element is evaluated by its type, and only in TypeScript.
    if (!DialectDetector.isTypeScript(elementOrExpression)) return null;

    JSType varType = JSResolveUtil.getElementJSType(elementOrExpression, JSEvaluateContext.JSEvaluationPlace.DEFAULT);
    if (varType != null) {
      // For a generic type, a generic argument picked with isReactSingleVariantComponent is
      // returned directly. Otherwise the type's call and construct signatures are examined.
      if (varType instanceof JSGenericTypeImpl) {
        JSType genericStatelessArg =
          JSTypeUtils.getSingleGenericArgTypeFromGenericType((JSGenericTypeImpl)varType, JSXPropTypesUtil::isReactSingleVariantComponent, true);
        if (genericStatelessArg != null) {
          return genericStatelessArg;
        }
      }
      return getPropsTypeFromJsType(tag, varType);
    }
    return null;
  }

  @Nullable
  private static JSType getPropsTypeFromClass(@NotNull XmlTag tag, @NotNull JSClass componentClass) {
    // Combines the `props` member type and the typed `propTypes` field, keeping whichever are
    // non-null.
    JSType props = getPropsFieldType(componentClass);
    JSType propTypes = getPropTypesStaticFieldType(componentClass);
    return unionPropTypes(tag,
                          StreamEx.of(props, propTypes)
            .nonNull()
            .toList());
  }


  /**
   * @return propTypes field type
   */
  @Nullable
  private static JSType getPropTypesStaticFieldType(@NotNull JSClass componentClass) {
    // Only a `propTypes` field with an explicit type annotation counts, and the result is its
    // valuable type.
    JSField propTypes = componentClass.findFieldByName("propTypes");
    if (propTypes == null || propTypes.getTypeElement() == null) {
      return null;
    }
    JSType type = propTypes.getJSType();
    final JSType valuableType = JSTypeUtils.getValuableType(type);
    if (valuableType == null) return null;
    return valuableType;
  }

  @Nullable
  private static JSType getPropsFieldType(@NotNull JSClass componentClass) {
    // In Flow the Props type argument of the extends clause wins unless it is any; otherwise the
    // `props` member of the class record type is used.
    if (DialectDetector.isFlow(componentClass)) {
      JSType genericsType = getFlowGenericTypes(componentClass, false);
      if (genericsType != null &&
          !(genericsType instanceof JSAnyType)) {
        return genericsType;
      }
    }
    JSRecordType type = TypeScriptTypeParser.buildTypeFromClass(componentClass, false);
    // A class whose built record has no members cannot have a `props` member.
    if (!type.hasMembers()) return null;
    JSRecordType.PropertySignature signature = type.findPropertySignature(PROPS_FIELD_NAME);
    if (signature != null) {
      JSType res = signature.getJSType();
      // An any-typed `props` member is treated as carrying no information.
      if (res != null &&
          !(res instanceof JSAnyType)) {
        return res;
      }
    }
    return null;
  }

  @Nullable
  @Contract("_,null -> null")
  private static JSType getPropsTypeFromJsType(XmlTag tag, @Nullable JSType type) {
    if (type == null) {
      return null;
    }

    // Call signatures are tried in order and the first non-null result wins. Construct signatures
    // are read through their instance type, and plain call signatures through their first
    // parameter.
    List<JSRecordType.CallSignature> signatures = JSTypeUtils.getValuableType(type).asRecordType().getCallSignatures();
    for (JSRecordType.CallSignature signature : signatures) {
      if (signature.hasNew()) {
        JSType result = getPropsTypeFromNewSignatureType(tag, signature.getReturnType());
        if (result != null) return result;
      }
      else {
        JSFunctionType functionType = signature.getFunctionType();
        JSType result = getPropsTypeFromCallSignatureType(tag, functionType.getParameters());
        if (result != null) return result;
      }
    }
    return null;
  }

  @Nullable
  private static JSType getPropsTypeFromCallSignatureType(@NotNull XmlTag tag, @NotNull List<JSParameterTypeDecorator> parameters) {
    // Props are the first parameter's type; a signature with no parameters gives null.
    if (parameters.isEmpty()) return null;
    JSParameterTypeDecorator props = parameters.get(0);
    return props.getSimpleType();
  }

  @Nullable
  private static JSType getPropsTypeFromNewSignatureType(@NotNull XmlTag tag, @Nullable JSType returnType) {
    // The instance type is first resolved to a class and read via getPropsTypeFromClass. Failing
    // that, a generic instance of a React component name is read directly.
    if (returnType == null) return null;

    if (returnType instanceof JSResolvableType) {
      JSResolvedTypeInfo info = ((JSResolvableType)returnType).resolveType();
      JSClass resolved = info.getDeclarationOfType(JSClass.class);
      if (resolved != null) {
        JSType classPropTypes = getPropsTypeFromClass(tag, resolved);
        if (classPropTypes != null) return classPropTypes;
      }
    }

    if (!(returnType instanceof JSGenericTypeImpl)) return null;
    JSGenericTypeImpl genericType = (JSGenericTypeImpl)returnType;
    final JSType innerType = genericType.getType();

    if (!(innerType instanceof JSResolvableType)) return null;
    JSResolvedTypeInfo info = ((JSResolvableType)innerType).resolveType();
    JSClass aClass = info.getDeclarationOfType(JSClass.class);
    String className = aClass == null ? null : aClass.getName();
    // With no resolved class, the name comes from the type text, so a named type `React.Component`
    // is tested by that text.
    if (className == null) {
      className = innerType instanceof JSNamedType ? innerType.getTypeText() : null;
    }

    // For e.g. `new () => Component<P, S>`, a `props` member of the instance type wins; without
    // one, the first type argument, P here, is returned.
    if (TypeScriptReactComponentUtil.REACT_COMPONENT_NAMES.contains(className)) {
      JSRecordType.PropertySignature signature = returnType.asRecordType().findPropertySignature(PROPS_FIELD_NAME);
      if (signature != null) {
        return signature.getJSType();
      }

      return ContainerUtil.getFirstItem(genericType.getArguments());
    }
    return null;
  }

  @Nullable
  private static JSType getPropsTypeFromFunction(@NotNull XmlTag tag, @NotNull JSFunction resolvedElementOrExpression) {
    // For an overloaded TypeScript function, the props types of the overload declarations,
    // excluding the implementation, are unioned. If none yields a type, the implementation's own
    // parameters are used.
    if (resolvedElementOrExpression instanceof TypeScriptFunction && ((TypeScriptFunction)resolvedElementOrExpression).isOverloadImplementation()) {
      List<JSType> allTypes = ContainerUtil.newArrayList();

      for (TypeScriptFunction overload : ((TypeScriptFunction)resolvedElementOrExpression).getOverloadDeclarations()) {
        // Skip the implementation signature
        if (overload.isOverloadImplementation()) continue;
        JSType typeFromParam = getTypeFromFunctionParameter(overload);
        if (typeFromParam == null) continue;
        allTypes.add(typeFromParam);
      }

      if (allTypes.size() >= 1) {
        return JSContextualUnionTypeImpl.getContextualUnionType(allTypes, JSTypeSourceFactory.createTypeSource(tag, true));
      }
    }
    return getTypeFromFunctionParameter(resolvedElementOrExpression);
  }

  @Contract("null -> false")
  private static boolean isReactSingleVariantComponent(@Nullable JSType t) {
    // True only for a resolvable type declared by an interface or type alias whose name is in the
    // single-variant component set; any other type gives false.
    if (!(t instanceof JSResolvableType)) {
      return false;
    }
    JSResolvedTypeInfo info = ((JSResolvableType)t).resolveType();

    JSClass declaration = info.getDeclarationOfType(TypeScriptInterface.class);
    if (declaration == null) {
      declaration = info.getDeclarationOfType(TypeScriptTypeAlias.class);
    }
    return declaration != null && TypeScriptReactComponentUtil.REACT_SINGLE_VARIANT_COMPONENT_NAMES.contains(declaration.getName());
  }

  /**
   * Resolves props type from variable expression
   */
  @Nullable
  private static JSType getPropsTypeFromPsiElement(@Nullable PsiElement resolve, @NotNull XmlTag tag) {
    // The raw props type has its type parameters substituted using the substitutor computed for
    // this element and tag; a null raw type stays null.
    JSType result = getPropsTypeFromPsiElementImpl(tag, resolve);
    if (result == null) return null;
    return JSTypeUtils.applyGenericArguments(result, TypeScriptReactComponentUtil.getGenericSubstitutorForTag(resolve, tag));
  }
}
