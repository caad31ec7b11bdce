/*
 * Builds TypeScript types from JSX tags in two ways. One is a generic substitutor taken from a
 * tag's explicit type arguments. The other is a record type for the props a tag passes: each
 * attribute becomes a property typed by the form of its value, and then the property members of
 * each spread expression's type are appended. The two primitive types are created once and shared
 * by every attribute typed as string or boolean.
 */
package com.intellij.lang.javascript.frameworks.react.tsx;

import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSSpreadExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptReactComponentUtil {
  public final static Set<String> REACT_SFC_TYPE_NAMES = ContainerUtil.immutableSet("SFC", "StatelessComponent");
  public final static Set<String> REACT_COMPONENT_NAMES = ContainerUtil.immutableSet("Component", "PureComponent", "NativeComponent");
  /**
   * This set overlaps the first one: SFC and StatelessComponent appear in both.
   */
  public final static Set<String> REACT_SINGLE_VARIANT_COMPONENT_NAMES = ContainerUtil.immutableSet("StatelessComponent",
                                                                                                    "ComponentType",
                                                                                                    "ComponentClass",
                                                                                                    "FunctionComponent",
                                                                                                    "SFC",
                                                                                                    "RefForwardingComponent",
                                                                                                    "FC");

  /**
   * Built once with an explicit-declaration source and reused across all calls, because attribute
   * typing needs only these two fixed types.
   */
  private static final JSType STRING_TYPE = new JSStringType(true, JSTypeSource.EXPLICITLY_DECLARED, JSTypeContext.INSTANCE);
  private static final JSType BOOLEAN_TYPE = new JSBooleanType(true, JSTypeSource.EXPLICITLY_DECLARED, JSTypeContext.INSTANCE);

  @Nullable
  public static JSTypeSubstitutor getGenericSubstitutorForTag(@Nullable final PsiElement resolve, @NotNull final XmlTag tag) {
    // Both checks must hold: the resolved declaration owns type parameters, and the tag is a JSX
    // literal. Any other pairing, including a null resolve, yields no substitutor.
    if (!(resolve instanceof TypeScriptTypeParameterListOwner && tag instanceof JSXmlLiteralExpression)) {
      return null;
    }
    // This takes the type argument list that is a direct child of the tag itself.
    final TypeScriptTypeArgumentList argumentList =
      PsiTreeUtil.getChildOfType(tag, TypeScriptTypeArgumentList.class);
    // A tag without explicit type arguments, such as <List/> rather than <List<string>/>, gets
    // null rather than an empty substitutor.
    if (argumentList == null) return null;
    List<JSType> typeArguments = ContainerUtil.newArrayList();
    // Type arguments are collected in the order they are written in the tag.
    for (final JSTypeDeclaration declaration : argumentList.getTypeArguments()) {
      typeArguments.add(declaration.getJSType());
    }
    return TypeScriptGenericTypesEvaluator.getSubstitutorForTypeArguments((TypeScriptTypeParameterListOwner)resolve, typeArguments);
  }

  @Nullable
  private static JSType getAttributeValueType(@Nullable XmlAttributeValue element, @NotNull PsiElement initialElement) {
    // An attribute with no value, like <Button disabled/>, acts as a flag, so a null value element
    // is typed as boolean.
    if (element == null) {
      return BOOLEAN_TYPE;
    }
    // A quoted value such as title="x" is typed as string without its content being examined.
    if (StringUtil.isQuotedString(element.getText())) {
      return STRING_TYPE;
    }
    // A braced value such as {count + 1} sits inside embedded content, and the first expression
    // found there supplies the type.
    final PsiElement child = element.getFirstChild();
    if (child instanceof JSEmbeddedContent) {
      final JSExpression expression = PsiTreeUtil.getChildOfType(child, JSExpression.class);
      if (expression != null) {
        return JSResolveUtil.getExpressionJSType(expression);
      }
    }

    // Anything else, such as an empty {} with no expression inside, falls back to the any type
    // tied to initialElement.
    return JSAnyType.get(initialElement, true);
  }

  @NotNull
  private static List<JSSpreadExpression> getSpreadAttributes(@NotNull XmlTag tag) {
    // Spread attributes sit two embedded-content levels deep: the tag's embedded child holds
    // another embedded child, which holds the spread. Children missing either level are skipped.
    final JSEmbeddedContent[] possibleSpread = PsiTreeUtil.getChildrenOfType(tag, JSEmbeddedContent.class);
    // PsiTreeUtil returns null rather than an empty array when no child matches.
    if (possibleSpread == null) return ContainerUtil.emptyList();

    List<JSSpreadExpression> result = ContainerUtil.newArrayListWithCapacity(possibleSpread.length);
    for (final JSEmbeddedContent content : possibleSpread) {
      final JSEmbeddedContent inner = PsiTreeUtil.getChildOfType(content, JSEmbeddedContent.class);
      if (inner == null) continue;

      final JSSpreadExpression expression = PsiTreeUtil.getChildOfType(inner, JSSpreadExpression.class);
      if (expression == null) continue;

      result.add(expression);
    }

    return result;
  }

  @NotNull
  public static JSRecordTypeImpl createRecordTypeFromTag(@NotNull XmlTag tag, @NotNull PsiElement initialElement) {
    final XmlAttribute[] attributes = tag.getAttributes();

    final List<JSRecordType.TypeMember> props = ContainerUtil.newArrayList();

    // Each attribute becomes one property in tag order, so <A x="a" y/> yields x typed as string
    // and y typed as boolean. Duplicate names are added again rather than merged.
    for (XmlAttribute attribute : attributes) {
      props.add(
        new JSRecordTypeImpl.PropertySignatureImpl(attribute.getName(), getAttributeValueType(attribute.getValueElement(), initialElement), false));
    }

    // Spread props are appended after the explicit attributes. A spread with no expression or no
    // computable type contributes nothing.
    for (JSSpreadExpression spreadExpression : getSpreadAttributes(tag)) {
      final JSExpression expression = spreadExpression.getExpression();
      if (expression == null) continue;

      final JSType type = JSResolveUtil.getExpressionJSType(expression);
      if (type == null) continue;

      // Only property-signature members of the spread's type are copied, and other member kinds
      // are dropped.
      for (final JSRecordType.TypeMember member : type.asRecordType().getTypeMembers()) {
        if (member instanceof JSRecordType.PropertySignature) {
          props.add(member);
        }
      }
    }

    // The resulting record type uses the tag itself as its type source.
    return new JSRecordTypeImpl(JSTypeSourceFactory.createTypeSource(tag, true), props);
  }
}
