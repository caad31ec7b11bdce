package com.intellij.lang.javascript.psi.resolve;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSNumberParser;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.index.JSImplicitElementsIndex;
import com.intellij.lang.javascript.index.JSIndexContent;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmptyExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpressionKind;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSpreadExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyCallElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyContextElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyContextUtil;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyDestructuringPropertyElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyPropertyElement;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSBigIntLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSBooleanLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSFreshObjectLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSIntersectionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSRecordMemberSourceFactory;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.containers.ContainerUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSTypeEvaluator {

  protected final JSEvaluateContext myContext;
  protected final JSTypeProcessor myTypeProcessor;

    @Nullable
  public static JSType getTypeFromConstant(@NotNull JSExpression qualifier) {

    if (qualifier instanceof JSEmptyExpression) {
      return createConstantNamedType("undefined", qualifier);
    }

    // The comparisons below use ==, which only works because detectTypeByExpression returns string
    // literals, and Java interns those. A computed string with the same text would not match.
    String type = detectTypeByExpression(qualifier);

    // In ActionScript a numeric literal whose text has no '.' is typed int, otherwise number. For
    // example "42" and "-7" give int and "4.2" gives number. "1e3" also gives int, because only
    // the dot is checked.
    if (type == "number" && DialectDetector.isActionScript(qualifier)) {
      String text = getConstantLiteralText(qualifier);
      if (text != null && text.indexOf('.') == -1) {
        return createConstantNamedType("int", qualifier);
      }
      else {
        return createConstantNamedType(type, qualifier);
      }
    }

    // A bigint type needs both a BigInt literal and a dialect that supports the BIG_INT feature.
    // Otherwise it stays number.
    if (type == "number" && isBigIntLiteral(qualifier)) {
      type = "bigint";
    }

    // XML and XMLList literals get no type at all in TypeScript or JSX. In every other case
    // evaluation continues below.
    if (!(((type == "XML" || type == "XMLList") &&
              (DialectDetector.isTypeScript(qualifier) || DialectDetector.isJSX(qualifier))))) {
      // String literal types are built in every dialect. Number, boolean and bigint literal types
      // are built only in TypeScript.
      if (type == "string" || DialectDetector.isTypeScript(qualifier) && (
        type == "number"
        || type == "boolean"
        || type == "bigint")) {
        JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(qualifier, true);
        // Outside TypeScript, a string literal longer than 4096 characters keeps only the plain
        // string type and drops the literal text.
        if (type == "string" && !DialectDetector.isTypeScript(qualifier) &&
            qualifier.getTextLength() > 4096) {
          return new JSStringType(true, typeSource, JSTypeContext.INSTANCE);
        }

        String literalText = getConstantLiteralText(qualifier);
        if (literalText == null) {
          literalText = "";
        }
        // The first and last characters, the quotes or backticks, are stripped. For example 'ab'
        // gives ab. Text shorter than two characters falls through to the plain named type.
        if (type == "string" && literalText.length() >= 2) {
          String literal = literalText.substring(1, literalText.length() - 1);
          return new JSStringLiteralTypeImpl(literal, true, typeSource);
        }
        else if (type == "boolean" && (
          "true".equals(literalText) ||
          "false".equals(literalText)
        )) {
          return new JSBooleanLiteralTypeImpl("true".equals(literalText), true, typeSource);
        }
        else if (type == "number" && literalText.length() > 0) {
          // If the text does not parse, no literal type is built and the plain number type is
          // returned further down.
          Double literal = JSNumberParser.tryParseNumericValue(literalText, true);
          if (literal != null) {
            return new JSNumberLiteralTypeImpl(literal.doubleValue(), true, typeSource, literalText);
          }
        }
        else if (type == "bigint" && literalText.length() > 0) {
          BigInteger literal = JSNumberParser.tryParseBigInt(literalText);
          if (literal != null) {
            return new JSBigIntLiteralTypeImpl(literal, true, typeSource, literalText);
          }
        }
      }

      // This is reached when no literal type could be built, or when the dialect keeps only the
      // plain named type.
      return type != null ? createConstantNamedType(type, qualifier) : null;
    }
    return null;
  }

  private static boolean isBigIntLiteral(@NotNull JSExpression qualifier) {
    // One leading + or - is unwrapped before the literal is checked.
    if (qualifier instanceof JSPrefixExpression) {
      final IElementType sign = ((JSPrefixExpression)qualifier).getOperationSign();
      if (sign == JSTokenTypes.PLUS || sign == JSTokenTypes.MINUS) {
        qualifier = ((JSPrefixExpression)qualifier).getExpression();
      }
    }
    return qualifier instanceof JSLiteralExpression && ((JSLiteralExpression)qualifier).isBigInteger() && 
           DialectDetector.hasFeature(qualifier, JSLanguageFeature.BIG_INT);
  }

    @NotNull
  private static JSType createConstantNamedType(@NotNull String name, @NotNull JSExpression qualifier) {
    JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(qualifier, true);
    final JSType type = JSNamedTypeFactory.createType(name, typeSource, JSContext.INSTANCE);
    return type;
  }

  @Nullable
  private static String detectTypeByExpression(@NotNull JSExpression qualifier) {
    if (qualifier instanceof JSPrefixExpression && JSSymbolUtil.isLiteralOrLiteralWithSign(qualifier)) {
      return "number";
    }
    else if (qualifier instanceof JSLiteralExpression) {
      JSLiteralExpressionKind kind = ((JSLiteralExpression)qualifier).getExpressionKind(false);
      switch (kind) {
        case QUOTED:
          return "string";
        case REGEXP:
          return "RegExp";
        case TEMPLATE_NO_ARGS:
        case TEMPLATE_WITH_ARGS:
          return "string";
        case TRUE:
        case FALSE:
          return "boolean";
        case NULL:
          // In ActionScript null falls out of the switch. It is neither numeric nor XML, so this
          // method returns null for it.
          if (!DialectDetector.isActionScript(qualifier)) {
            return "null";
          }
      }
      if (kind.isNumeric()) return "number";
      else if (kind != JSLiteralExpressionKind.XML) {
        return null;
      }
    }
    // For non-literal expressions only XML start tags and the undefined keyword are recognised,
    // and undefined only outside ActionScript.
    final ASTNode childNode = qualifier.getNode().getFirstChildNode();

    final IElementType constantType = childNode != null ? childNode.getElementType():null;
    return constantType == JSTokenTypes.XML_START_TAG_START ?
           "XML" :
           constantType == JSTokenTypes.XML_START_TAG_LIST ?
           "XMLList" :
           constantType == JSTokenTypes.UNDEFINED_KEYWORD && !DialectDetector.isActionScript(qualifier) ?
           "undefined" :
           null;
  }

  @Nullable
  private static String getConstantLiteralText(@NotNull JSExpression jsExpression) {
    // Only a minus sign is kept in the text. For example "-5" gives "-5" and "+5" gives "5". Any
    // other prefix operator is unwrapped without adding anything.
    String prefix = null;
    if (jsExpression instanceof JSPrefixExpression) {
      final IElementType sign = ((JSPrefixExpression)jsExpression).getOperationSign();
      if (sign == JSTokenTypes.MINUS) prefix = "-";

      jsExpression = ((JSPrefixExpression)jsExpression).getExpression();
    }
    if (jsExpression == null) return null;

    ASTNode node = jsExpression.getNode();
    final ASTNode childNode = node.getFirstChildNode();
    String text = childNode.getText();
    // The sign is not added to empty text, so the result is never a lone "-".
    if (prefix != null && text.length() > 0) return prefix + text;
    return text;
  }
  private boolean addAdditionalTypes(@NotNull JSReferenceExpression jsQualifier, @NotNull JSReferenceExpression qualifier) {
    // TypeScript never gets these extra library-based types.
    if (DialectDetector.isTypeScript(jsQualifier)) return false;

    boolean hasSomeType = false;


    if (JSSymbolUtil.isAccurateReferenceExpressionName(jsQualifier, "$") ||
        JSSymbolUtil.isAccurateReferenceExpressionName(jsQualifier, "jQuery") ||
        JSSymbolUtil.isAccurateReferenceExpressionName(jsQualifier, new String[] {"jQuery", "$"})) {
      final JSApplyContextElement peek = myContext.peekJSElementToApply();
      Runnable addTypeRunnable = () -> addJQueryType(jsQualifier);
      // When the top pending apply element is a call, it is held back while the jQuery type is
      // added. That call is the $(...) invocation that produced this value, so it must not be
      // applied a second time.
      if (peek instanceof JSApplyCallElement) {
        myContext.processWithoutTopJSElementToApply(addTypeRunnable);
      }
      else {
        addTypeRunnable.run();
      }
      hasSomeType = true;
    }

    // This check is independent of the one above, so both the jQuery and HTMLElement types can be
    // added. getComponentById is tried only when this qualifier is not $ or jQuery.
    if (JSSymbolUtil.isAccurateReferenceExpressionName(qualifier, "$") ||
        JSSymbolUtil.isAccurateReferenceExpressionName(qualifier, "jQuery")) {
      final JSApplyContextElement peek = myContext.peekJSElementToApply();
      Runnable addTypeRunnable = () -> {
        JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(jsQualifier, false);
        addType(
          JSNamedTypeFactory.createType(
            "HTMLElement",
            typeSource,
            JSContext.UNKNOWN
          ),
          jsQualifier);
      };
      if (peek instanceof JSApplyCallElement) {
        myContext.processWithoutTopJSElementToApply(addTypeRunnable);
      }
      else {
        addTypeRunnable.run();
      }
      hasSomeType = true;
    }
    else if("getComponentById".equals(qualifier.getReferenceName())) {
      // Bindows: take the component type from the XML tag that declares the given id
      hasSomeType |= tryAddBindowsType(qualifier);
    }
    return hasSomeType;
  }

  private void addJQueryType(@NotNull final PsiElement source) {
    JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(source, false);

    addType(
      JSNamedTypeFactory.createType(
        "jQuery",
        typeSource,
        JSContext.UNKNOWN
      ),
      source,
      true
    );
  }

  private boolean tryAddBindowsType(JSReferenceExpression qualifier) {
    final PsiElement call = qualifier.getParent();

    if (!(call instanceof JSCallExpression)) {
      return false;
    }

    final JSArgumentList list = ((JSCallExpression)call).getArgumentList();

    if (list == null) {
      return false;
    }

    final JSExpression[] args = list.getArguments();

    // Only a call whose first argument is a literal is handled. That argument, unquoted, is looked
    // up as an element id.
    if (args.length == 0 || !(args [0] instanceof JSLiteralExpression)) {
      return false;
    }

    final String val = StringUtil.unquoteString(args [0].getText());
    final PsiElement contextElement = qualifier.getContainingFile().getContext();

    // The lookup runs in the file that hosts this code's context, and only when that file is
    // Bindows XML.
    if (contextElement != null) {
      PsiFile containingFile = contextElement.getContainingFile();

      if (JSTagContextBuilder.isBindowsXml(containingFile)) {
        JSIndexContent content = JSIndexContent.get(containingFile);
        Collection<JSImplicitElementsIndex.JSElementProxy> proxies = content.getImplicitElements().get(val);

        if (proxies != null) {
          // The first proxy that resolves to an element inside an XmlTag wins, and its tag's type
          // name is processed. Proxies that do not resolve are skipped.
          for (final JSImplicitElementsIndex.JSElementProxy proxy : proxies) {
            final PsiElement elementAtOffset = proxy.toOffsetBasedImplicitElement(containingFile).getElementAtOffset();

            if (elementAtOffset != null) {
              final XmlTag tag = PsiTreeUtil.getParentOfType(elementAtOffset, XmlTag.class);

              if (tag != null) {
                JSType type = JSNamedTypeFactory.createType(
                  JSTagContextBuilder.getTypeName(tag),
                  JSTypeSourceFactory.createTypeSource(elementAtOffset, false),
                  JSContext.UNKNOWN
                );
                myTypeProcessor.process(type, myContext, elementAtOffset);
                return true;
              }
            }
          }
        }
      }
    }

    return false;
  }

  @Nullable
  private static String getElementQName(final JSNamedElement psiElement) {
    String name = null;

    if (psiElement instanceof JSQualifiedNamedElement) {
      name = ((JSQualifiedNamedElement) psiElement).getQualifiedName();
    }

    // The plain name is used when there is no qualified name or it is null.
    if (name == null) name = psiElement.getName();
    return name;
  }

  protected void addTypeFromObjectLiteralExpression(JSObjectLiteralExpression objectLiteral, boolean evaluatePropertyTypes) {
    final JSApplyContextElement peek = myContext.peekJSElementToApply();

    // A pending property access is consumed here instead of being applied to the whole literal's
    // type.
    if (peek instanceof JSApplyPropertyElement) {
      myContext.processWithoutTopJSElementToApply((Runnable)() -> {
        // A rest element in destructuring needs the full literal type so that processProperty can
        // work out the remaining members. Any other property is looked up by name, and a missing
        // property adds nothing.
        if (peek instanceof JSApplyDestructuringPropertyElement && 
            ((JSApplyDestructuringPropertyElement)peek).getProperty().isRest()) {
          JSType recordType = getObjectLiteralType(objectLiteral, evaluatePropertyTypes);
          JSApplyContextUtil.processProperty((JSApplyPropertyElement)peek, recordType, (newType, newElement) -> addType(newType, newElement));
        }
        else {
          JSProperty prop = objectLiteral.findProperty(((JSApplyPropertyElement)peek).getName());
          if (prop != null) {
            addTypeFromProperty(prop);
          }
        }
      });
    } else {
      JSType recordType = getObjectLiteralType(objectLiteral, evaluatePropertyTypes);
      addType(recordType, objectLiteral);
    }
  }

    @NotNull
  protected JSType getObjectLiteralType(JSObjectLiteralExpression objectLiteral, boolean evaluatePropertyTypes) {
    // ActionScript object literals are typed as plain Object with no members.
    if (DialectDetector.isActionScript(objectLiteral)) {
      return new JSObjectType(JSTypeSourceFactory.createTypeSource(objectLiteral, false), JSTypeContext.UNKNOWN);
    }

    final JSElement[] properties = objectLiteral.getPropertiesIncludingSpreads();
    final JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(objectLiteral, true);
    final Map<String, JSRecordType.TypeMember> propertyMembers = ContainerUtil.newHashMap();
    final List<JSRecordType.TypeMember> nonPropertyMembers = ContainerUtil.newArrayList();
    final List<JSType> syntheticStringIndexerTypes = ContainerUtil.newArrayList();
    final List<JSType> syntheticNumericIndexerTypes = ContainerUtil.newArrayList();
    final List<JSType> unexpandedTypes = ContainerUtil.newArrayList();
    boolean hasComputedProps = false;
    for (final JSElement property : properties) {
      if (property instanceof JSProperty) {
        final JSRecordType.PropertySignature member = getTypeMemberFromSimplePropertyValue(((JSProperty)property), evaluatePropertyTypes);

        if (member != null) {
          // Members are keyed by name, so a later property or spread member replaces an earlier
          // one with the same name. As in JavaScript, the last one wins. The map's values come out
          // in hash order, not source order.
          propertyMembers.put(member.getMemberName(), member);
        }

        boolean hasComputedName = false;

        if (property instanceof JSComputedPropertyNameOwner) {
          final ES6ComputedName computedPropertyName = ((JSComputedPropertyNameOwner)property).getComputedPropertyName();

          if (computedPropertyName != null) {
            hasComputedName = true;
            hasComputedProps = true;

            if (evaluatePropertyTypes) {
              JSExpression jsExpression = computedPropertyName.getExpression();
              final JSType propNameType = getExpressionTypeInContext(jsExpression);
              final JSType propNameValuableType = JSTypeUtils.getValuableType(propNameType);

              // A string-typed computed name adds its widened value type to the string indexer.
              if (propNameValuableType instanceof JSStringType) {
                ContainerUtil.addIfNotNull(syntheticStringIndexerTypes, getWidenedPropertyType(property));
              }

              // A number-typed computed name adds to both indexers, because numeric keys are also
              // string keys.
              if (propNameValuableType instanceof JSNumberType) {
                final JSType widenedPropertyType = getWidenedPropertyType(property);
                ContainerUtil.addIfNotNull(syntheticNumericIndexerTypes, widenedPropertyType);
                ContainerUtil.addIfNotNull(syntheticStringIndexerTypes, widenedPropertyType);
              }
            }
          }
        }
        // Plain properties also feed the string indexer. The indexers are only emitted when at
        // least one computed property exists. For example {a: 1, [k]: "x"} with k: string gets a
        // string indexer over the union of both widened value types.
        if (!hasComputedName) {
          ContainerUtil.addIfNotNull(
            syntheticStringIndexerTypes,
            getWidenedPropertyType(property)
          );
        }
      }
      else if (property instanceof JSSpreadExpression) {
        final JSType spreadType = JSTypeUtils.getValuableType(((JSSpreadExpression)property).getInnerExpressionType());

        if (spreadType != null) {
          // An any-typed spread returns at once and discards every member gathered so far.
          // TypeScript returns the any type itself. Other dialects return a record with only a
          // string index signature of that type.
          if (spreadType instanceof JSAnyType) {
            final JSTypeSource source = spreadType.getSource();

            if (spreadType.isTypeScript()) {
              // in TypeScript a spread of an any-typed value makes the whole literal that type
              return spreadType;
            }

            PsiElement sourceElement = spreadType.getSourceElement();
            if (sourceElement == null) sourceElement = property;
            return new JSRecordTypeImpl(source, Collections.singletonList(new JSRecordTypeImpl.IndexSignatureImpl(new JSStringType(true, source, JSTypeContext.INSTANCE), spreadType, JSRecordMemberSourceFactory.createSource(sourceElement), false)));
          }
          else if (JSTypeUtils.hasForeignGenericParameter(spreadType) || spreadType instanceof JSEvaluableOnlyType) {
            unexpandedTypes.add(spreadType);
          }
          else {
            // Property signatures from the spread go into the name map. Index and other members
            // are appended unchanged.
            final JSRecordType.TypeMember[] members = spreadType.asRecordType().getTypeMembers();

            for (final JSRecordType.TypeMember member : members) {
              if (member instanceof JSRecordType.PropertySignature) {
                propertyMembers.put(((JSRecordType.PropertySignature)member).getMemberName(), member);
              }
              else {
                nonPropertyMembers.add(member);
              }
            }
          }
        }
      }
    }

    if (hasComputedProps && syntheticStringIndexerTypes.size() > 0) {
      nonPropertyMembers
        .add(new JSRecordTypeImpl.IndexSignatureImpl(
          new JSStringType(
            true,
            typeSource,
            JSTypeContext.INSTANCE),
          JSCompositeTypeImpl.optimizeTypeIfComposite(new JSCompositeTypeImpl(typeSource, syntheticStringIndexerTypes)),
          (PsiElement)null, true)
        );
    }

    if (hasComputedProps && syntheticNumericIndexerTypes.size() > 0) {
      nonPropertyMembers
        .add(new JSRecordTypeImpl.IndexSignatureImpl(
          new JSNumberType(
            true,
            typeSource,
            JSTypeContext.INSTANCE),
          JSCompositeTypeImpl.optimizeTypeIfComposite(new JSCompositeTypeImpl(typeSource, syntheticNumericIndexerTypes)),
          (PsiElement)null, true)
        );
    }
    final JSFreshObjectLiteralTypeImpl literalType =
      new JSFreshObjectLiteralTypeImpl(typeSource, ContainerUtil.concat(nonPropertyMembers, ContainerUtil.newArrayList(propertyMembers.values())));

    // When there are no unexpanded spreads, the fresh literal type is returned as is.
    if (unexpandedTypes.size() == 0) return literalType;

    // An empty literal type is left out of the intersection, so {...t} stays just t's type.
    if (literalType.hasMembers()) {
      unexpandedTypes.add(literalType);
    }
    return JSIntersectionTypeImpl.getIntersectionType(unexpandedTypes, typeSource, true);
  }

}
