package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;

/**
 * The unsigned integer type "uint" (ActionScript and JSDoc); it has no wrapper form.
 */
public final class JSUintType extends JSPrimitiveType {
  public JSUintType(@NotNull JSTypeSource source, @NotNull JSTypeContext staticOrInstance) {
    // Always primitive, because there is no wrapper form to build.
    super(true, source, staticOrInstance);
  }

  public JSUintType(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // The text is uint for every format and flag.
    builder.append("uint");
  }

  @NotNull
  @Override
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // The copy goes through the always-primitive constructor and keeps the type context.
    return new JSUintType(source, getTypeContext());
  }
}
