/*
 * Represents the TypeScript "object" type. It is printed as "object", or as "Object" in RESOLVED
 * format. It accepts any type except one that expands to a primitive, and it exposes an empty
 * record type as its members.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptObjectJSTypeImpl extends JSSpecialNamedTypeImpl {
  protected TypeScriptObjectJSTypeImpl(@NotNull JSTypeSource source, @NotNull JSTypeContext staticOrInstance) {
    super(source, staticOrInstance);
  }

  @Override
  public void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    if (format == TypeTextFormat.RESOLVED) {
      builder.append("Object");
    }
    else {
      builder.append("object");
    }
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // The candidate is expanded and optimized recursively first, so an alias or similar wrapper
    // that resolves to a primitive is also rejected.
    if (TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(elementType) instanceof JSPrimitiveType) return false;
    return true;
  }

  @NotNull
  @Override
  protected JSRecordType asRecordTypeNoCache() {
    // No members are known for this type, so the empty record type is returned.
    return emptyRecordType();
  }

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // The type context is carried over unchanged; only the source differs.
    return new TypeScriptObjectJSTypeImpl(source, getTypeContext());
  }
}
