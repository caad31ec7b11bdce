package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;

/**
 * The boolean type: "boolean" in its primitive form, "Boolean" as the wrapper object.
 */
public class JSBooleanType extends JSPrimitiveType {
  public JSBooleanType(boolean primitive, @NotNull JSTypeSource source, @NotNull JSTypeContext staticOrInstance) {
    super(primitive, source, staticOrInstance);
  }

  public JSBooleanType(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // The lower-case name is used only for the primitive form, outside the RESOLVED format, and
    // where isEcma() is false. In RESOLVED format even the primitive prints as Boolean.
    builder.append(format != TypeTextFormat.RESOLVED && isPrimitive() && !isEcma() ? getPrimitiveTypeText() : "Boolean");
  }

  @NotNull
  @Override
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // The copy keeps the primitive flag and the type context; only the source changes.
    return new JSBooleanType(isPrimitive(), source, getTypeContext());
  }

  /**
   * The name of the primitive form, also for the literal types of this type.
   */
  @NotNull
  public String getPrimitiveTypeText() {
    return "boolean";
  }
}
