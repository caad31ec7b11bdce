/*
 * Supplies shared default behaviour for call signatures in a record type, built entirely on the
 * wrapped function type and the hasNew flag. copyTypeHierarchy rebuilds a signature only when the
 * transform changes that function type. Presentation prefixes "new" for construct signatures, and
 * visiting descends into the function type. Equivalence and resolvedHashCode draw on the same two
 * pieces.
 */
package com.intellij.lang.javascript.psi.types.recordImpl;

import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.util.Function;

import java.util.Collections;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CallSignatureCommonImpl extends JSRecordType.CallSignature
{
	@Override
	@NotNull
	default JSRecordType.CallSignature copyTypeHierarchy(@NotNull final Function<JSType, JSType> childTransform)
	{
		final JSFunctionType functionType = getFunctionType();
		final JSType newFunctionType = JSTypeUtils.transformTypeHierarchySafe(functionType, childTransform);

		// This is a reference comparison: when the transform leaves the function type untouched,
		// the existing signature is reused instead of allocating a copy.
		if(functionType == newFunctionType)
		{
			return this;
		}

		// A transform may yield a type that is not a function type. That type is then wrapped in a
		// JSFunctionTypeImpl, taking its source and an empty parameter list, so the new
		// CallSignatureImpl still receives a JSFunctionType.
		JSFunctionType resultJsFunctionType = newFunctionType instanceof JSFunctionType ? (JSFunctionType) newFunctionType : new JSFunctionTypeImpl(newFunctionType.getSource(), Collections.emptyList(), null);
		return new JSRecordTypeImpl.CallSignatureImpl(hasNew(), resultJsFunctionType);
	}

	@Override
	default void appendMemberPresentation(@NotNull JSType.TypeTextFormat format, @NotNull JSTypeTextBuilder builder, @NotNull String typeSeparator, char quote)
	{
		// Construct signatures print as "new" followed directly by the function text.
		// typeSeparator and quote are not used by this method.
		if(hasNew())
		{
			builder.append("new");
		}

		((JSFunctionTypeImpl) getFunctionType()).buildTypeTextImpl(format, builder, false);
	}

	@Override
	default void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor)
	{
		getFunctionType().accept(visitor);
	}

	@Override
	default boolean isEquivalentTo(@Nullable JSRecordType.TypeMember otherRaw, boolean allowResolve)
	{
		if(otherRaw == this)
		{
			return true;
		}
		if(!(otherRaw instanceof JSRecordType.CallSignature))
		{
			return false;
		}
		JSRecordType.CallSignature other = (JSRecordType.CallSignature) otherRaw;
		// Both the new flag and the function types must match, so a call signature and a construct
		// signature with the same function type are not equivalent.
		return other.hasNew() == hasNew() && other.getFunctionType().isEquivalentTo(getFunctionType(), null, allowResolve);
	}

	@Override
	default int resolvedHashCode()
	{
		// Seeding the hash with the interface's class hash keeps call signatures apart from other
		// member kinds that hash similar parts.
		return Objects.hash(JSRecordType.CallSignature.class.hashCode(), getFunctionType().resolvedHashCode(), hasNew());
	}
}
