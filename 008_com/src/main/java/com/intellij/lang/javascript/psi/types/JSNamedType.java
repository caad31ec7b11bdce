package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.Objects;

/**
 * A type known by its name (a class, interface, or a built-in such as string), seen from its static or its instance side.
 */
public abstract class JSNamedType extends JSSimpleTypeBaseImpl implements JSNamespace {
  @NotNull private final JSTypeContext myTypeContext;

  protected JSNamedType(@NotNull JSTypeSource source, @NotNull JSTypeContext typeContext) {
    super(source);
    myTypeContext = typeContext;
  }

  protected JSNamedType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // The context is read first, as serialize writes it first. Subclasses read and write their own
    // data after this part.
    myTypeContext = JSTypeSerializer.readTypeContext(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeTypeContext(myTypeContext, outputStream);
  }

  @NotNull
  public static JSType createType(@NotNull String name, @NotNull JSTypeSource source, @NotNull JSContext context) {
    return JSNamedTypeFactory.createType(name, source, context);
  }

  @NotNull
  public static JSType createType(@NotNull String name, @NotNull JSTypeSource source, @NotNull JSTypeContext context) {
    return JSNamedTypeFactory.createType(name, source, context);
  }

  public static boolean isSourceElementNotValid(@Nullable PsiElement sourceElement) {
    // Null counts as invalid, so callers need no separate null check.
    return sourceElement == null || !sourceElement.isValid();
  }

  @NotNull
  public JSTypeContext getTypeContext() {
    return myTypeContext;
  }

  @NotNull
  public JSContext isStaticOrInstance() {
    return myTypeContext.toJSContext();
  }

  @NotNull
  @Override
  public JSContext getJSContext() {
    return myTypeContext.toJSContext();
  }

  @NotNull
  public JSNamespace copyWithJSContext(@NotNull JSContext context) {
    return copyWithTypeContext(JSTypeContext.fromJSContext(context));
  }

  @NotNull
  public JSNamespace copyWithTypeContext(@NotNull JSTypeContext typeContext) {
    // The same context gives this back without a copy.
    if (typeContext == myTypeContext) return this;
    // The copy goes through the factory, so a built-in name may come back as a special type. If
    // that result is not a namespace, this is kept, still in its old context.
    JSType copy = JSNamedTypeFactory.createType(getQualifiedName().getQualifiedName(), getSource(), typeContext);
    return copy instanceof JSNamespace ? (JSNamespace)copy : this;
  }

  /**
   * Whether instances of the named type are functions (the name stands for a function or class declaration).
   */
  public boolean inheritsFunction() {
    return false;
  }

  @Override
  public boolean isLocal() {
    return false;
  }

  @Nullable
  @Override
  public PsiElement getLocalScope() {
    return null;
  }

  @NotNull
  @Override
  public JSQualifiedName getQualifiedName() {
    // Parsed from the resolved type text, so it is only as qualified as that text.
    return JSQualifiedNameImpl.fromQualifiedName(getTypeText(TypeTextFormat.RESOLVED));
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    JSNamedType that = (JSNamedType)type;
    // Only the static or instance side and the resolved text are compared here. The source is not
    // compared.
    return myTypeContext.toJSContext() == that.myTypeContext.toJSContext() &&
           getTypeText(TypeTextFormat.RESOLVED).equals(that.getTypeText(TypeTextFormat.RESOLVED));
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // Hashes the same two values that equivalence compares, so equivalent types hash alike.
    return Objects.hash(getTypeText(TypeTextFormat.RESOLVED), myTypeContext.toJSContext());
  }
}
