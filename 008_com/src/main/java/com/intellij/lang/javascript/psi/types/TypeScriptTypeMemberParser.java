/*
 * Converts TypeScript type members and class members into record-type members, optionally applying
 * a type substitutor to their types. buildTypeMember dispatches on the signature kind to copy
 * helpers, which substitute types and wrap the results in JSRecordTypeImpl members. With no real
 * substitution, an element that already implements JSRecordType.TypeMember is returned as is
 * instead of being copied. buildTypeMemberFromClassMember handles class members: it turns
 * constructors into construct signatures on the static side, drops members from the wrong side,
 * and delegates TypeScript members. It builds property signatures for the remaining members.
 * Nameless property-like members yield null instead of a member.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSOptionalOwner;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptTypeMemberParser {
  @Nullable
  public static JSRecordType.TypeMember buildTypeMember(@NotNull TypeScriptTypeMember member, @Nullable JSTypeSubstitutor typeSubstitutor) {
    if (isEmptySubstitutor(typeSubstitutor)) {
      if (isPropertyNameEmpty(member)) return null;
      // Members whose element is a record member already serve as it; the others are copied unsubstituted.
      if (member instanceof JSRecordType.TypeMember) return (JSRecordType.TypeMember)member;
    }

    // Reached with a real substitution, or with none for a member that is not itself a record
    // member; a member of none of the four kinds leaves null.
    JSRecordType.TypeMember typeMember = null;
    if (member instanceof TypeScriptPropertySignature) {
      typeMember = copyPropertySignature((TypeScriptPropertySignature)member, typeSubstitutor);
    }
    else if (member instanceof TypeScriptFunctionSignature) {
      typeMember = copyFunctionSignature((TypeScriptFunctionSignature)member, typeSubstitutor);
    }
    else if (member instanceof TypeScriptCallSignature) {
      typeMember = copyCallSignature((TypeScriptCallSignature)member, typeSubstitutor);
    }
    else if (member instanceof TypeScriptIndexSignature) {
      typeMember = copyIndexSignature((TypeScriptIndexSignature)member, typeSubstitutor);
    }
    return typeMember;
  }

  static boolean isEmptySubstitutor(@Nullable JSTypeSubstitutor typeSubstitutor) {
    // Null, the shared EMPTY instance and any substitutor whose isEmpty is true all count as no
    // substitution; the identity check comes before the isEmpty call.
    return typeSubstitutor == null || typeSubstitutor == JSTypeSubstitutor.EMPTY || typeSubstitutor.isEmpty();
  }

  @NotNull
  private static JSRecordType.TypeMember copyIndexSignature(@NotNull TypeScriptIndexSignature indexSignature,
                                                            @Nullable JSTypeSubstitutor typeSubstitutor) {
    JSType signatureType = indexSignature.getMemberType();
    JSType parameterType = indexSignature.getMemberParameterType();
    // Both the key (parameter) type and the value type are substituted; the original signature
    // stays attached as source element along with its computed-property flag.
    return new JSRecordTypeImpl.IndexSignatureImpl(JSTypeUtils.applyGenericArguments(parameterType, typeSubstitutor),
                                                   JSTypeUtils.applyGenericArguments(signatureType, typeSubstitutor),
                                                   indexSignature,
                                                   indexSignature.isForComputedProperty());
  }

  @NotNull
  private static JSRecordType.TypeMember copyCallSignature(@NotNull TypeScriptCallSignature member,
                                                           @Nullable JSTypeSubstitutor typeSubstitutor) {
    // The cast relies on substitution of a call signature's function type yielding a
    // JSFunctionTypeImpl; hasNew separates construct signatures (new (...)) from plain call
    // signatures.
    JSFunctionTypeImpl functionType = (JSFunctionTypeImpl)JSTypeUtils.applyGenericArguments(member.getFunctionType(), typeSubstitutor);
    return new JSRecordTypeImpl.CallSignatureImpl(member.hasNew(), functionType);
  }

  @Nullable
  private static JSRecordType.TypeMember copyFunctionSignature(@NotNull TypeScriptFunctionSignature functionSignature,
                                                               @Nullable JSTypeSubstitutor typeSubstitutor) {
    String name = functionSignature.getMemberName();
    if (StringUtil.isEmpty(name)) return null;

    // A method signature becomes a property signature carrying the signature's own substituted
    // type and optional flag, so it is looked up by name like any property.
    JSType type = JSTypeUtils.applyGenericArguments(functionSignature.getJSType(), typeSubstitutor);
    return new JSRecordTypeImpl.PropertySignatureImpl(name, type, functionSignature.isOptional(), functionSignature);
  }

  @Nullable
  private static JSRecordType.TypeMember copyPropertySignature(@NotNull TypeScriptPropertySignature propertySignature,
                                                               @Nullable JSTypeSubstitutor typeSubstitutor) {
    JSType type = propertySignature.getJSType();
    String name = propertySignature.getMemberName();
    // A nameless property gives null before any substitution is done.
    if (StringUtil.isEmpty(name)) return null;
    return new JSRecordTypeImpl.PropertySignatureImpl(name, JSTypeUtils.applyGenericArguments(type, typeSubstitutor),
                                                      propertySignature.isOptional(), propertySignature);
  }

  static boolean isPropertyNameEmpty(@NotNull PsiElement member) {
    // Only property-signature elements can be rejected here; call, index or other elements always
    // pass as non-empty.
    return member instanceof JSRecordType.PropertySignature &&
           StringUtil.isEmpty(((JSRecordType.PropertySignature)member).getMemberName());
  }

  public static JSRecordType.TypeMember buildTypeMember(@NotNull TypeScriptTypeMember member) {
    // Passing EMPTY lets an element that is already a record member be returned itself.
    return buildTypeMember(member, JSTypeSubstitutor.EMPTY);
  }

  @Nullable
  public static JSRecordType.TypeMember buildTypeMemberFromClassMember(@NotNull JSClass ownerClass, @NotNull JSElement member, boolean isStatic, @NotNull JSTypeSource source, @Nullable JSTypeSubstitutor typeSubstitutor) {
    // Constructors live on the static side: there they become a construct signature (new flag
    // true) returning the type built from the owner class; on the instance side they give nothing.
    if (JSResolveUtil.isConstructorFunction(member)) {
      if (isStatic) {
        JSType returnType = TypeScriptTypeParser.createConstructorReturnType(ownerClass, source);
        TypeScriptJSFunctionTypeImpl functionType = TypeScriptTypeParser.buildFunctionTypeImpl((JSFunction)member, returnType);
        TypeScriptJSFunctionTypeImpl type = (TypeScriptJSFunctionTypeImpl)JSTypeUtils.applyGenericArguments(functionType, typeSubstitutor);
        return new JSRecordTypeImpl.CallSignatureImpl(true, type);
      }
      return null;
    }

    // Drops members whose context does not match the requested side, e.g. a static method while
    // building instance members.
    if (!checkStatics(member, isStatic)) return null;

    if (member instanceof TypeScriptTypeMember) {
      return buildTypeMember((TypeScriptTypeMember)member, typeSubstitutor);
    }

    // Same shortcut as in buildTypeMember, for class members that are not TypeScript type members
    // but already are record members.
    if (isEmptySubstitutor(typeSubstitutor) && member instanceof JSRecordType.TypeMember) {
      if (isPropertyNameEmpty(member)) return null;
      return (JSRecordType.TypeMember)member;
    }

    String name = member.getName();
    // A computed name such as [Symbol.iterator] has no plain name, so the text inside the brackets
    // is used instead.
    if (name == null && member instanceof JSComputedPropertyNameOwner) {
      name = JSPsiImplUtils.getComputedPropertyNameWithoutBrackets((JSComputedPropertyNameOwner)member);
    }

    if (name == null) return null;

    JSType jsType = TypeScriptTypeParser.buildTypeFromClassMember(member);
    JSType type = JSTypeUtils.applyGenericArguments(jsType, typeSubstitutor);
    // Only members that can carry an optional flag can be optional; all others are required.
    boolean optional = member instanceof JSOptionalOwner && ((JSOptionalOwner)member).isOptional();
    return new JSRecordTypeImpl.PropertySignatureImpl(name, type, optional, member);
  }

  private static boolean checkStatics(@NotNull PsiElement member, boolean isStatic) {
    // Elements without a JS context are kept for both sides. Otherwise isStatic true with a STATIC
    // context passes, and isStatic true with any other context fails.
    if (!(member instanceof JSElementBase)) return true;
    JSContext fileContext = ((JSElementBase)member).getJSContext();
    boolean isFileStatic = (fileContext == JSContext.STATIC);
    return isStatic == isFileStatic;
  }
}
