/*
 * Models a JavaScript or TypeScript function type: an ordered parameter list plus optional this,
 * new and return types, all fixed at construction. The stream constructor reads these parts in the
 * same order that serialize writes them. buildTypeTextImpl renders them per format and dialect.
 * Assignability and equivalence compare the parts against another type. copyTypeHierarchy
 * transforms each part and hands the results to createType, which returns the same instance when
 * no part changed, so callers can detect a no-op by identity. Visitors see the new, return and
 * this types, then every parameter's simple type.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.ecmascript6.types.JSTypeResolvedHashCodeUtil;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveFunctionType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Function;
import com.intellij.util.Functions;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSFunctionTypeImpl extends JSTypeBaseImpl implements JSType.CompositeStructure, JSFunctionType, JSUtilType {

  /**
   * Unmodifiable view over the list given to the constructor. Its order drives rendering,
   * positional naming (starting at 1), equivalence and the generated default value.
   */
  @NotNull
  private final List<JSParameterTypeDecorator> myParameters;
  /**
   * Rendered as a leading "this:" entry inside the parentheses.
   */
  @Nullable
  private final JSType myThisType;
  /**
   * Rendered as "new:" only outside TypeScript code text.
   */
  @Nullable
  private final JSType myNewType;
  /**
   * Null means no return type was given. TypeScript code text then shows any instead.
   */
  @Nullable
  private final JSType myReturnType;

  public JSFunctionTypeImpl(@NotNull JSTypeSource source,
                            @NotNull final List<? extends JSParameterTypeDecorator> parameters,
                            @Nullable JSType returnType) {
    // Delegates with no this or new type.
    this(source, parameters, returnType, null, null);
  }

  public JSFunctionTypeImpl(@NotNull JSTypeSource source,
                            @NotNull final List<? extends JSParameterTypeDecorator> parameters,
                            @Nullable JSType returnType,
                            @Nullable JSType thisType,
                            @Nullable JSType newType) {
    super(source);

    // The wrapper is a view, so later changes to the caller's list would show through.
    myParameters = Collections.unmodifiableList(parameters);
    myReturnType = returnType;
    myThisType = thisType;
    myNewType = newType;
  }

  public JSFunctionTypeImpl(@NotNull JSTypeSource source, @NotNull final CharacterIterator inputStream) {
    super(source);
    // Order must mirror serialize: parameters, this, new, return. The constructor below takes
    // return before this and new, so the two orders differ.
    myParameters = JSTypeSerializer.PARAMETER_LIST.read(source, inputStream);
    myThisType = JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.read(source, inputStream);
    myNewType = JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.read(source, inputStream);
    myReturnType = JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull final StringBuilder outputStream) {
    // Base data is written first. The fields follow in exactly the order the stream constructor
    // reads them back.
    super.serialize(outputStream);
    JSTypeSerializer.PARAMETER_LIST.write(myParameters, outputStream);
    JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.write(myThisType, outputStream);
    JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.write(myNewType, outputStream);
    JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.write(myReturnType, outputStream);
  }

  @Override
  protected final void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Uses the default presentation, so non-TypeScript text starts with the "function" keyword.
    buildTypeTextImpl(format, builder, true);
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // The class takes part in the hash, so a subclass with identical parts hashes differently.
    // Each part is hashed through its resolved form.
    return Objects.hash(
      getClass(),
      JSTypeResolvedHashCodeUtil.getResolvedHashCodeSafe(getNewType()),
      JSTypeResolvedHashCodeUtil.getResolvedHashCodeSafe(getThisType()),
      JSTypeResolvedHashCodeUtil.getResolvedHashCodeSafe(getReturnType()),
      JSTypeResolvedHashCodeUtil.getResolvedHashCodeForDecorators(getParameters())
    );
  }

  /**
   * CODE text in an ECMAScript dialect and RESOLVED text print only the function type name. Other
   * formats spell out the signature. For example, a number parameter a, an optional string
   * parameter b and a boolean return give "(a: number, b?: string) => boolean" as TypeScript code.
   * Outside that format they give "function(number, string=)", then getTypeSeparator() and
   * boolean. Passing false for defaultPresentation drops both the "function" keyword and the
   * TypeScript arrow.
   */
  public void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder, boolean defaultPresentation) {
    if (format == TypeTextFormat.CODE && isEcma()) {
      builder.append(getFunctionName());
      return;
    }

    // TypeScript style, with names, "?" and "=>", applies only to CODE or PRESENTABLE output in a
    // TypeScript dialect.
    final boolean typeScriptCodeFormat = (format == TypeTextFormat.CODE || format == TypeTextFormat.PRESENTABLE) && isTypeScript();

    if (format == TypeTextFormat.RESOLVED) {
      builder.append(getFunctionName());
      return;
    }

    if (!typeScriptCodeFormat && defaultPresentation) {
      builder.append("function");
    }
    builder.append("(");

    // Stays empty until the first entry is written, so ", " appears only between entries.
    String prefix = "";

    if (myThisType != null) {
      builder.append("this:");
      appendAndWrapIfNeed(builder, myThisType, format);
      prefix = ", ";
    }

    // A new type is hidden in TypeScript style, while a this type is shown in every format.
    if (myNewType != null && !typeScriptCodeFormat) {
      builder.append(prefix);
      builder.append("new:");
      appendAndWrapIfNeed(builder, myNewType, format);
      prefix = ", ";
    }

    // 1-based position handed to getParameterName. It advances only in TypeScript style.
    int pIndex = 1;
    for (final JSParameterTypeDecorator parameter : myParameters) {
      JSType parameterType = getParameterType(parameter, format);

      builder.append(prefix);

      if (typeScriptCodeFormat) {
        if (parameter.isRest()) builder.append("...");
        builder.append(getParameterName(parameter, pIndex++));

        if (parameter.isOptional()) {
          builder.append("?");
        }

        // When getParameterType yields null, TypeScript style leaves just the name, such as "b?",
        // with no ": type".
        if (parameterType == null) {
          prefix = ", ";
          continue;
        }
        else {
          builder.append(": ");
        }
      }

      // Outside TypeScript style, a missing type is printed as any.
      if (parameterType == null) {
        parameterType = JSAnyType.getWithLanguage(getSource().getLanguage(), false);
      }

      // TypeScript rest parameters print as "...args: number[]". A JSRestTypeImpl prints its
      // iterable type, and tuple or generic types get no "[]" suffix. Other formats print
      // "...[number]".
      if (parameter.isRest()) {
        if (typeScriptCodeFormat) {
          if (parameterType instanceof JSRestTypeImpl) {
            ((JSRestTypeImpl)parameterType).getIterableType().buildTypeText(format, builder);
          } else {
            parameterType.buildTypeText(format, builder);
            if(!(parameterType instanceof JSTupleType) && !(parameterType instanceof JSGenericTypeImpl)) {
              builder.append("[]");
            }
          }
        } else {
          builder.append("...[");
          parameterType.buildTypeText(format, builder);
          builder.append("]");
        }
      } else {
        appendAndWrapIfNeed(builder, parameterType, format);
      }

      // Non-TypeScript notation marks optional parameters with a trailing "=" instead of "?".
      if (parameter.isOptional() && !typeScriptCodeFormat) builder.append("=");

      prefix = ", ";
    }

    builder.append(")");

    JSType returnType = myReturnType;

    // In TypeScript style with the default presentation, a return type is always shown, falling
    // back to any.
    if (returnType == null && typeScriptCodeFormat && defaultPresentation) returnType = JSAnyType.getWithLanguage(getSource().getLanguage(), true);

    if (returnType != null) {
      // The arrow is used only for the TypeScript default presentation. All other cases use the
      // inherited separator.
      builder.append(typeScriptCodeFormat && defaultPresentation?" => ":getTypeSeparator());
      appendAndWrapIfNeed(builder, returnType, format);
    }
  }

  @NotNull
  private String getFunctionName() {
    // The name comes from the scope of this type's source and is shared by RESOLVED text and
    // getQualifiedName.
    return JSTypeUtils.getFunctionTypeName(getSource().getScope(), false);
  }

  @NotNull
  public List<Pair<String, JSParameterTypeDecorator>> getParametersWithName() {
    final ArrayList<Pair<String, JSParameterTypeDecorator>> result = ContainerUtil.newArrayList();

    int i = 1;

    for (JSParameterTypeDecorator parameter : getParameters()) {
      result.add(Pair.create(getParameterName(parameter, i++), parameter));
    }

    return result;
  }

  @Nullable
  protected JSType getParameterType(@NotNull JSParameterTypeDecorator parameter, @NotNull TypeTextFormat format) {
    // This implementation never returns null, because a missing simple type becomes any.
    // Subclasses may override it and return null.
    JSType parameterType = parameter.getSimpleType();

    if (parameterType == null) parameterType = JSAnyType.getWithLanguage(getSource().getLanguage(), false);
    return parameterType;
  }

  @Nullable
  protected String getParameterName(@NotNull JSParameterTypeDecorator parameter, final int i) {
    // The index is unused here and exists for overrides.
    return parameter.getName();
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    if (elementType instanceof JSFunctionTypeImpl) {
      JSFunctionTypeImpl functionType = (JSFunctionTypeImpl)elementType;

      if (isTypeScript()) {
        return JSRecordTypeImpl.checkFunctionsArgumentsAndReturnType(this, (JSFunctionTypeImpl)elementType, processingContext);
      }
      if (myThisType != null && functionType.myThisType != null && !myThisType.isDirectlyAssignableType(functionType.myThisType, processingContext)) {
        return false;
      }
      if (myNewType != null && functionType.myNewType != null && !myNewType.isDirectlyAssignableType(functionType.myNewType, processingContext)) {
        return false;
      }
      if (myReturnType != null && functionType.myReturnType != null && !myReturnType.isDirectlyAssignableType(functionType.myReturnType, processingContext)) {
        return false;
      }

      // The other function's parameters go first and this one's second.
      return JSTypeUtils.areArgumentsAssignable(functionType.getParameters(), getParameters(), processingContext, true, true, false);
    } else if (elementType instanceof JSRecordType) {
      final JSRecordType recordType = (JSRecordType)elementType;

      for(JSRecordType.CallSignature typeMember:recordType.getCallSignatures()) {
        // Construct signatures cannot stand in for a plain function type.
        if(!typeMember.hasNew()) {
          if (isDirectlyAssignableType(typeMember.getFunctionType(), processingContext)) {
            return true;
          }
        }
      }
      return false;
    } else if (elementType instanceof JSTypeImpl || elementType instanceof JSGenericTypeImpl) {
      if (elementType instanceof JSTypeImpl && ((JSTypeImpl)elementType).inheritsFunction()) return true;

      if (isTypeScript()) {
        final JSType resolvedElementType = elementType.substitute();

        // Retries only when substitute produced a different object. This stops the recursion once
        // substitution reaches a fixed point.
        if (resolvedElementType != elementType) {
          return isDirectlyAssignableType(resolvedElementType, processingContext);
        }
      }
    } else if(elementType instanceof JSPrimitiveFunctionType || elementType instanceof JSNullType) {
      return true;
    }
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  private static void appendAndWrapIfNeed(
    @NotNull JSTypeTextBuilder builder, @NotNull final JSType type, @NotNull final TypeTextFormat format
  ) {
    // Parentheses keep a union from binding wrongly, e.g. "() => (string|number)" instead of "()
    // => string|number".
    final boolean isNeedWrap = type instanceof JSUnionOrIntersectionType;

    if (isNeedWrap) {
      builder.append("(");
    }
    type.buildTypeText(format, builder);
    if (isNeedWrap) {
      builder.append(")");
    }
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull final JSType type, ProcessingContext processingContext, boolean allowResolve) {
    // The cast relies on the caller passing an instance of this same class.
    final JSFunctionTypeImpl functionType = (JSFunctionTypeImpl)type;

    if (!isEquivalentToSafe(myThisType, functionType.getThisType(), processingContext, allowResolve)) return false;
    if (!isEquivalentToSafe(myNewType, functionType.getNewType(), processingContext, allowResolve)) return false;
    if (!isEquivalentToSafe(myReturnType, functionType.getReturnType(), processingContext, allowResolve)) return false;

    // Parameters are compared pairwise by optional, rest and explicit flags and by simple type. A
    // two-parameter type against a three-parameter one leaves the iterator with an item, so the
    // result is false.
    final Iterator<JSParameterTypeDecorator> iterator = functionType.getParameters().iterator();
    for (JSParameterTypeDecorator p : getParameters()) {
      if (!iterator.hasNext()) {
        return false;
      }
      final JSParameterTypeDecorator next = iterator.next();
      JSType paramType = p.getSimpleType();
      if (p.isOptional() != next.isOptional()
          || p.isRest() != next.isRest()
          || p.isExplicitlyDeclared() != next.isExplicitlyDeclared()
          || !isEquivalentToSafe(paramType, next.getSimpleType(), processingContext, allowResolve)) {
        return false;
      }
    }
    return !iterator.hasNext();
  }

  private static boolean isEquivalentToSafe(
    @Nullable JSType lType,
    @Nullable JSType rType,
    @Nullable ProcessingContext processingContext,
    boolean allowResolve
  ) {
    // The same reference, including both null, counts as equal. A null left side against a
    // non-null right side does not. Otherwise the left side decides, and it may receive null.
    return lType == rType || (lType != null && lType.isEquivalentTo(rType, processingContext, allowResolve));
  }

  @Override
  @NotNull
  public List<JSParameterTypeDecorator> getParameters() {
    return myParameters;
  }

  @Override
  @NotNull
  public final JSFunctionType copyWithReturnType(@NotNull JSType newReturnType) {
    // An equivalent return type keeps this instance. Otherwise hasChanges is forced to true, so
    // createType always builds a new object.
    if (newReturnType.isEquivalentTo(myReturnType, null)) return this;

    return createType(
      getSource(),
      Functions.id(),
      myParameters,
      myNewType,
      newReturnType,
      myThisType,
      true
    );
  }

  @Override
  @Nullable
  public JSType getThisType() {
    return myThisType;
  }

  @Override
  public boolean hasGenericArguments() {
    return false;
  }

  @Override
  @Nullable
  public JSType getNewType() {
    return myNewType;
  }

  @Override
  @Nullable
  public JSType getReturnType() {
    return myReturnType;
  }

  @Override
  public void accept(JSRecursiveTypeVisitor visitor) {
    visitor.visitJSFunctionType(this);
  }

  @Override
  public void acceptChildren(JSRecursiveTypeVisitor visitor) {
    if(myNewType != null) {
      myNewType.accept(visitor);
    }

    if(myReturnType != null) {
      myReturnType.accept(visitor);
    }

    if(myThisType != null) {
      myThisType.accept(visitor);
    }

    for(JSParameterTypeDecorator parameter:myParameters) {
      final JSType type = parameter.getSimpleType();

      if(type != null) {
        type.accept(visitor);
      }
    }
  }

  @Override
  @NotNull
  protected JSType copyTypeHierarchy(
    @NotNull Function<JSType, JSType> childTransform
  ) {
    // A change is detected by reference identity: transforms and decorators that return their
    // input count as unchanged.
    boolean hasChangedParameterDecorator = false;
    final JSType oldNewType = getNewType();
    final JSType newType = JSTypeUtils.transformTypeHierarchySafe(oldNewType, childTransform);
    final JSType oldReturnType = getReturnType();
    final JSType returnType = JSTypeUtils.transformTypeHierarchySafe(oldReturnType, childTransform);
    final JSType oldThis = getThisType();
    final JSType thisType = JSTypeUtils.transformTypeHierarchySafe(oldThis, childTransform);
    final ArrayList<JSParameterTypeDecorator> newParameters = new ArrayList<>();

    for (JSParameterTypeDecorator typeDecorator : getParameters()) {
      final JSParameterTypeDecorator newDecorator = typeDecorator.copyTypeHierarchy(childTransform);

      if (newDecorator != typeDecorator) {
        hasChangedParameterDecorator = true;
      }

      newParameters.add(newDecorator);
    }

    final boolean hasChanges = hasChangedParameterDecorator || oldNewType != newType || oldReturnType != returnType || oldThis != thisType;

    return createType(
      getSource(), childTransform, newParameters, newType, returnType, thisType, hasChanges
    );
  }

  @NotNull
  protected JSFunctionTypeImpl createType(
    @NotNull JSTypeSource newSource,
    @NotNull Function<JSType, JSType> childTransform,
    @NotNull List<JSParameterTypeDecorator> newParameters,
    @Nullable JSType newType,
    @Nullable JSType returnType,
    @Nullable JSType thisType,
    boolean hasChanges) {
    // Returning this on no change lets callers compare by reference.
    if (!hasChanges) return this;

    // a fresh object literal used as a return type loses its freshness
    if (returnType instanceof JSFreshObjectLiteralType) {
      returnType = ((JSFreshObjectLiteralType)returnType).removeFreshness();
    }

    // The constructor order is parameters, return, this, new, unlike this method's order of new,
    // return, this.
    return new JSFunctionTypeImpl(newSource, newParameters, returnType, thisType, newType);
  }

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull final JSTypeSource source) {
    // Same parts under a new source. The already unmodifiable parameter list is wrapped again.
    return new JSFunctionTypeImpl
      (source, getParameters(), getReturnType(), getThisType(), getNewType());
  }

  @Override
  @NotNull
  protected JSRecordType asRecordTypeNoCache() {
    // The record form holds a single call signature built from this type, so record-based checks
    // can treat it as callable.
    final JSRecordType.TypeMember callSignature = new JSRecordTypeImpl.CallSignatureImpl(false, this);
    return new JSRecordTypeImpl(getSource(), Collections.singletonList(callSignature));
  }

  @Nullable
  public JSQualifiedName getQualifiedName() {
    return JSQualifiedNameImpl.create(getFunctionName(), null);
  }

  @Override
  @NotNull
  public String getDefaultValue() {
    // Builds a placeholder function literal with parameters p1, p2 and so on. Types are added only
    // when the source element's dialect supports types. For example, a number parameter and a
    // missing one, returning number, give "function(p1: number,p2){return …;}". With no parameters
    // and a void return the result is "function(){}".
    StringBuilder function = new StringBuilder("function(");
    int i = 1;
    for (JSParameterTypeDecorator parameter : getParameters()) {
      function.append("p").append(i);
      JSType type = parameter.getSimpleType();
      if (type != null && DialectDetector.hasFeature(getSource().getSourceElement(), JSLanguageFeature.TYPES)) {
        String typeText = type.getTypeText(TypeTextFormat.CODE);
        function.append(": ").append(typeText);
      }
      function.append(",");
      i++;
    }
    String returnType;
    JSType returnT = getReturnType();
    // Null, void and any return types give an empty body.
    if (returnT == null || returnT instanceof JSVoidType || returnT instanceof JSAnyType) {
      returnType = "";
    }
    else {
      returnType = "return " + JSTypeUtils.defaultValueOfType(returnT) + ";";
    }
    // Strips the comma left after the last parameter.
    return StringUtil.trimEnd(function.toString(), ",") + "){" + returnType + "}";
  }
}
