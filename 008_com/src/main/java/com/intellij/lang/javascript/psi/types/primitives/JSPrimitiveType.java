/*
 * Base class for named built-in types that carry a boolean primitive flag. The flag is written
 * after the superclass data in serialize and read back in the same position by the stream
 * constructor. Equivalence, hashing and null assignability all depend on the flag. Subclasses that
 * are literal types also compare and hash their widening flag, and take their record type from
 * their primitive counterpart.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.lang.javascript.psi.types.JSPrimitiveLiteralType;
import com.intellij.lang.javascript.psi.types.JSSpecialNamedTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public abstract class JSPrimitiveType extends JSSpecialNamedTypeImpl {
  /**
   * Fixed at construction; it is part of the serialized form, of equivalence and of the hash.
   */
  private final boolean primitive;

  public JSPrimitiveType(boolean primitive,
                         @NotNull JSTypeSource source,
                         @NotNull JSTypeContext staticOrInstance) {
    super(source, staticOrInstance);
    this.primitive = primitive;
  }

  public JSPrimitiveType(@NotNull JSTypeSource typeSource,
                         @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
    // Read right after the superclass fields, mirroring serialize; changing either order breaks
    // the round trip.
    primitive = JSTypeSerializer.readBoolean(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeBoolean(primitive, outputStream);
  }

  public boolean isPrimitive() {
    return primitive;
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, ProcessingContext context, boolean box) {
    // For literal types the other type is cast to JSLiteralType as well, relying on both sides
    // having the same class. The types are equivalent only when the widening flags match, the
    // superclass agrees, and the primitive flags are equal.
    return (!(this instanceof JSLiteralType) || ((JSLiteralType)this).allowWidening() == ((JSLiteralType)type).allowWidening())
           && super.isEquivalentToWithSameClass(type, context, box) && ((JSPrimitiveType)type).isPrimitive() == isPrimitive();
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType type, @NotNull ProcessingContext context) {
    // Only the non-primitive form accepts null directly; the primitive form leaves null to the
    // superclass.
    if (!isPrimitive()) {
      if (type instanceof JSNullType) return true;
    }
    return super.isDirectlyAssignableTypeImpl(type, context);
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // The class, the primitive flag and the TypeScript flag are mixed in, keeping the hash
    // consistent with isEquivalentToWithSameClass.
    int subresult = Objects.hash(super.resolvedHashCodeImpl(), getClass(), isPrimitive(), isTypeScript());
    if (this instanceof JSPrimitiveLiteralType) {
      // Primitive literal types also hash their literal and widening flag; other literal types
      // hash only the widening flag.
      return Objects.hash(subresult, ((JSPrimitiveLiteralType)this).getLiteral(), ((JSPrimitiveLiteralType)this).allowWidening());
    } else if (this instanceof JSLiteralType) {
      return Objects.hash(subresult, ((JSLiteralType)this).allowWidening());
    }
    return subresult;
  }

  @Override
  @NotNull
  protected JSRecordType asRecordTypeNoCache() {
    if (this instanceof JSLiteralType) {
      // A literal type uses the record type of its primitive counterpart instead of building one
      // of its own.
      JSType primitiveType = ((JSLiteralType)this).asPrimitiveType();
      return primitiveType.asRecordType();
    }
    return super.asRecordTypeNoCache();
  }
}
