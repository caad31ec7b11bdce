/*
 * Stands for the element type produced by iterating another type, and stays deferred until that
 * element type can be computed. substituteCompletely asks JSTypeUtils for the iterable's component
 * type and falls back to this object when there is none. substitute does the same, except it keeps
 * the deferred form while the iterable has a foreign generic parameter. Type text (other than
 * SIMPLE) and assignability both work from that substitution. Serialization writes the base data
 * and then the iterable type, and the stream constructor reads them back in that same order.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSIterableComponentTypeImpl
  extends JSTypeBaseImpl
  implements JSEvaluableType, JSTypeWithIncompleteSubstitution {

  /**
   * The type being iterated; the component type is always derived from it on demand and never
   * stored.
   */
  @NotNull private final JSType myIterableType;

  public JSIterableComponentTypeImpl(@NotNull JSType iterableType, @NotNull JSTypeSource source) {
    super(source);
    myIterableType = iterableType;
  }

  protected JSIterableComponentTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // Reads the iterable type only after the base constructor has consumed its part, mirroring the
    // order used by serialize.
    myIterableType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }


  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    // Must stay after super.serialize, because the stream constructor reads the iterable type only
    // after the base data.
    JSTypeSerializer.TYPE_SERIALIZER.write(myIterableType, outputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // SIMPLE wraps the iterable's own text in "#compof(...)" without resolving it; every other
    // format prints the resolved component type instead.
    if (format == TypeTextFormat.SIMPLE) {
      builder.append("#compof(" + myIterableType.getTypeText(format) + ")");
    }
    else {
      final JSType substitution = substituteCompletely();
      // substituteCompletely returns this when no component type is found, so an identity check
      // tells resolved from unresolved, and the unresolved case prints "any".
      if (this != substitution) {
        substitution.buildTypeText(format, builder);
      }
      else {
        builder.append("any");
      }
    }
  }

  @Override
  public void acceptChildren(JSRecursiveTypeVisitor visitor) {
    myIterableType.accept(visitor);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType type, @NotNull ProcessingContext context) {
    // Two component types are compared by their iterable types, without resolving either side.
    if (type instanceof JSIterableComponentTypeImpl) {
      final JSType otherIterableType = ((JSIterableComponentTypeImpl)type).getIterableType();
      return getIterableType().isDirectlyAssignableType(otherIterableType, context);
    }
    final JSType substitution = substituteCompletely();
    // An unresolved type falls through to the base check; a resolved one delegates the whole check
    // to its component type.
    if (substitution != this) {
      return substitution.isDirectlyAssignableType(type, context);
    }
    return super.isDirectlyAssignableTypeImpl(type, context);
  }

  @Override
  protected int resolvedHashCodeImpl() {
    return Objects.hash(getClass(), myIterableType.resolvedHashCode());
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // The cast assumes the caller passes an instance of this class; only the iterable types are
    // compared.
    return ((JSIterableComponentTypeImpl)type).myIterableType.isEquivalentTo(myIterableType, context, allowResolve);
  }

  @NotNull
  @Override
  protected JSType copyWithNewSource(@NotNull JSTypeSource typeSource) {
    return copyTypeWith(myIterableType, typeSource);
  }

  @NotNull
  @Override
  protected JSType copyTypeHierarchy(@NotNull Function<JSType, JSType> childTransform) {
    final JSType oldIterableType = myIterableType;
    final JSType newIterableType = JSTypeUtils.transformTypeHierarchySafe(oldIterableType, childTransform);
    // Returns this when the transform left the iterable type unchanged. copyTypeWith is used so
    // that a subclass can produce its own type.
    return oldIterableType == newIterableType ? this : copyTypeWith(newIterableType, getSource());
  }

  @NotNull
  protected JSIterableComponentTypeImpl copyTypeWith(@NotNull JSType iterableType, @NotNull JSTypeSource source) {
    return new JSIterableComponentTypeImpl(iterableType, source);
  }

  @NotNull
  public JSType getIterableType() {
    return myIterableType;
  }

  @NotNull
  @Override
  public JSType substituteCompletely() {
    final JSType type = JSTypeUtils.getIterableComponentType(myIterableType);
    return type != null ? type : this;
  }

  @NotNull
  @Override
  public JSType substitute() {
    // Keeps the unresolved form while the iterable type has a foreign generic parameter; otherwise
    // the result is the same as substituteCompletely.
    if (JSTypeUtils.hasForeignGenericParameter(myIterableType)) {
      return this;
    }
    return substituteCompletely();
  }

}
