/*
 * Supplies shared default behaviour for named property members of a record type, built on the
 * member name, an optional flag and a property type that may be null. Copying transforms the type
 * and creates a PropertySignatureImpl with the same name, flag and source only when the type
 * object changes. Presentation writes the name, a "?" for optional members, and then either
 * method-style function text or a separator plus the type. isFunctionMember and
 * arePropertySignaturesEqual are static and take the member as a parameter rather than relying on
 * this.
 */
package com.intellij.lang.javascript.psi.types.recordImpl;

import com.intellij.lang.javascript.ecmascript6.types.JSTypeResolvedHashCodeUtil;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.util.Function;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PropertySignatureCommonImpl extends JSRecordType.PropertySignature
{

	@Override
	@NotNull
	default JSRecordType.PropertySignature copyTypeHierarchy(@NotNull final Function<JSType, JSType> childTransform)
	{
		final JSType oldType = getJSType();
		final JSType type = JSTypeUtils.transformTypeHierarchySafe(oldType, childTransform);
		// This is a reference comparison: an unchanged type keeps this instance, and only a
		// replaced type leads to a new signature.
		if(oldType != type)
		{
			final JSRecordType.MemberSource sourceElement = getMemberSource();
			return new JSRecordTypeImpl.PropertySignatureImpl(getMemberName(), type, isOptional(), sourceElement);
		}
		return this;
	}

	@Override
	default void appendMemberPresentation(@NotNull JSType.TypeTextFormat format, @NotNull JSTypeTextBuilder builder, @NotNull String typeSeparator, char quote)
	{
		final String name = getMemberName();
		// Special property names are adjusted using the given quote character before being
		// written.
		final String fixedName = JSSymbolUtil.handleSpecialPropertyNames(name, quote);
		builder.append(fixedName);

		if(isOptional())
		{
			builder.append("?");
		}
		final JSType propertyType = getJSType();
		// A null type prints only the name and the optional marker, with no separator.
		if(propertyType != null)
		{
			// A function-typed property whose source is a single JSFunction is printed like a
			// method. Its function text is appended straight after the name and any "?", with no
			// type separator.
			if(isFunctionMember(this, propertyType))
			{
				((JSFunctionTypeImpl) propertyType).buildTypeTextImpl(format, builder, false);
			}
			else
			{
				// Parentheses are added only for JavaScript types that JSTypeUtils reports as
				// needing wrapping, so such a type T prints as name<sep>(T) rather than
				// name<sep>T.
				final boolean appendBrackets = propertyType.isJavaScript() && JSTypeUtils.isNeedWrapTypeForSerialization(propertyType);

				builder.append(typeSeparator);
				if(appendBrackets)
				{
					builder.append("(");
				}
				propertyType.buildTypeText(format, builder);
				if(appendBrackets)
				{
					builder.append(")");
				}
			}
		}
	}

	@Override
	default void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor)
	{
		final JSType type = getJSType();
		// The type can be null, in which case there is nothing to visit.
		if(type != null)
		{
			type.accept(visitor);
		}
	}

	static boolean isFunctionMember(@NotNull JSRecordType.TypeMember typeMember, @Nullable JSType propertyType)
	{
		// Both conditions must hold: a JSFunctionTypeImpl whose member source is not a single
		// JSFunction still prints with a separator.
		return propertyType instanceof JSFunctionTypeImpl && typeMember.getMemberSource().getSingleElement() instanceof JSFunction;
	}

	@Override
	default boolean isEquivalentTo(@Nullable JSRecordType.TypeMember other, boolean allowResolve)
	{
		return arePropertySignaturesEqual(this, other, allowResolve);
	}

	static boolean arePropertySignaturesEqual(@NotNull JSRecordType.PropertySignature first, @Nullable JSRecordType.TypeMember otherRaw, boolean allowResolve)
	{
		if(otherRaw == first)
		{
			return true;
		}

		if(!(otherRaw instanceof JSRecordType.PropertySignature))
		{
			return false;
		}

		JSRecordType.PropertySignature other = (JSRecordType.PropertySignature) otherRaw;
		// Names must be equal by equals, types must be equivalent or both null, and optional flags
		// must match. The member source is not compared.
		return
			first.getMemberName().equals(other.getMemberName()) &&
				(first.getJSType() != null ? first.getJSType().isEquivalentTo(other.getJSType(), null, allowResolve) : other.getJSType() == null) &&
				first.isOptional() == other.isOptional();
	}

	@Override
	default int resolvedHashCode()
	{
		// The type goes through JSTypeResolvedHashCodeUtil rather than a direct call because
		// getJSType can be null. The name and optional flag are the same parts that equivalence
		// checks.
		return Objects.hash(JSRecordType.PropertySignature.class.hashCode(), getMemberName(), JSTypeResolvedHashCodeUtil.getResolvedHashCodeSafe(getJSType()), isOptional());
	}
}
