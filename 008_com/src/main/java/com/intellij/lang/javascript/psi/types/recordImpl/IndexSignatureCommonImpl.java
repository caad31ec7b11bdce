/*
 * Supplies shared default behaviour for index signatures, members described by a key (parameter)
 * type and a value (member) type. Copying applies the transform to both types and creates an
 * IndexSignatureImpl only if at least one changed, keeping the member source and computed-property
 * flag. Presentation writes the signature as [p<sep>K]<sep>V. The StringBuilder overload renders
 * through a JSTypeTextStringBuilder into that same path. Visiting, equivalence and
 * resolvedHashCode all handle the key type and then the value type.
 */
package com.intellij.lang.javascript.psi.types.recordImpl;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeTextStringBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.util.Function;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public interface IndexSignatureCommonImpl extends JSRecordType.IndexSignature
{
	@Override
	@NotNull
	default JSRecordType.IndexSignature copyTypeHierarchy(@NotNull final Function<JSType, JSType> childTransform)
	{
		final JSType indexSignatureType = getMemberParameterType();
		final JSType newIndexSignatureType = JSTypeUtils.transformTypeHierarchySafe(indexSignatureType, childTransform);

		final JSType functionType = getMemberType();
		final JSType newFunctionType = JSTypeUtils.transformTypeHierarchySafe(functionType, childTransform);

		// Both comparisons are by reference. If either type was replaced, a new signature is built
		// from both results, so a type that did not change is shared with the original.
		if(indexSignatureType == newIndexSignatureType && functionType == newFunctionType)
		{
			return this;
		}

		final JSRecordType.MemberSource sourceElement = getMemberSource();
		return new JSRecordTypeImpl.IndexSignatureImpl(newIndexSignatureType, newFunctionType, sourceElement, isForComputedProperty());
	}

	@Override
	default void appendMemberPresentation(@NotNull JSType.TypeTextFormat format, @NotNull JSTypeTextBuilder builder, @NotNull String typeSeparator, char quote)
	{
		// The key is always printed under the fixed name "p". For example, with separator ": " and
		// types printing as string and number, the output is [p: string]: number.
		builder.append("[");
		builder.append("p");
		builder.append(typeSeparator);
		getMemberParameterType().buildTypeText(format, builder);
		builder.append("]");
		builder.append(typeSeparator);
		getMemberType().buildTypeText(format, builder);
	}

	@Override
	default void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor)
	{
		// The key type is visited first, then the value type, matching the order used in
		// presentation.
		getMemberParameterType().accept(visitor);
		getMemberType().accept(visitor);
	}

	@Override
	default boolean isEquivalentTo(JSRecordType.TypeMember otherRaw, boolean allowResolve)
	{
		if(otherRaw == this)
		{
			return true;
		}
		if(!(otherRaw instanceof JSRecordType.IndexSignature))
		{
			return false;
		}
		JSRecordType.IndexSignature other = (JSRecordType.IndexSignature) otherRaw;

		// Only the two types are compared; the member source, computed-property flag and signature
		// kind do not affect equivalence.
		return getMemberParameterType().isEquivalentTo(other.getMemberParameterType(), null, allowResolve) &&
			getMemberType().isEquivalentTo(other.getMemberType(), null, allowResolve);
	}

	/**
	 * This overload serves plain StringBuilder callers. It renders into a temporary
	 * JSTypeTextStringBuilder through the JSTypeTextBuilder overload and appends the result, so
	 * both overloads produce the same text.
	 */
	default void appendMemberPresentation(@NotNull final JSType.TypeTextFormat format,
										  @NotNull final StringBuilder builder,
										  @NotNull final String typeSeparator,
										  final char quote)
	{
		final JSTypeTextStringBuilder jsTypeTextStringBuilder = new JSTypeTextStringBuilder();
		appendMemberPresentation(format, jsTypeTextStringBuilder, typeSeparator, quote);
		builder.append(jsTypeTextStringBuilder.getResult());
	}

	@Override
	default int resolvedHashCode()
	{
		// Besides the resolved hashes of both types, the hash also mixes in
		// getIndexSignatureKind().
		return Objects.hash(JSRecordType.IndexSignature.class.hashCode(), getIndexSignatureKind(), getMemberParameterType().resolvedHashCode(), getMemberType().resolvedHashCode());
	}
}
