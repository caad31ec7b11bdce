package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.Objects;

/**
 * The type of a CommonJS "require('module')" call, recorded while indexing: evaluated as the type of what the module
 * exports.
 */
public final class JSRequireCallExpressionType extends JSEvaluableOnlyTypeBase {
  @NotNull private final String myReferencedModule;

  public JSRequireCallExpressionType(@NotNull String referencedModule, @NotNull JSTypeSource source) {
    super(source);
    myReferencedModule = referencedModule;
  }

  public JSRequireCallExpressionType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // Only the module name is stored. The file it is written in comes from the source.
    myReferencedModule = JSTypeSerializer.readString(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeString(myReferencedModule, outputStream);
  }

  /**
   * The module name as written in the call.
   */
  @NotNull
  public String getReferencedModule() {
    return myReferencedModule;
  }

  @NotNull
  @Override
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSRequireCallExpressionType(myReferencedModule, source);
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // A relative name such as "./a" refers to different modules in different files, so the scope
    // file is part of both the hash and the equivalence.
    return Objects.hash(getClass(), myReferencedModule, getScope());
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType that, @Nullable ProcessingContext context, boolean strictFunction) {
    JSRequireCallExpressionType other = (JSRequireCallExpressionType)that;
    return myReferencedModule.equals(other.myReferencedModule) && Objects.equals(getScope(), other.getScope());
  }
}
