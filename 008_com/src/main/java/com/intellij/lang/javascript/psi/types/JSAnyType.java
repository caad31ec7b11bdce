/*
 * Represents the unconstrained any type as six shared instances, one for each pairing of source
 * language (TS, JS or AS) with a strictness flag. The factories, deserialize and copyWithNewSource
 * all go through getWithLanguage, so callers receive one of these cached instances and never a new
 * object. Serialization writes a language letter followed by the strictness boolean, and
 * deserialize reads them back in that order. The type accepts any element as assignable, treats
 * every type of the same class as equivalent, and exposes an empty record shape.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSTypeSource.SourceLanguage;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSAnyType extends JSSimpleTypeBaseImpl implements JSNamespace, JSUtilType {
  @NotNull
  private final SourceLanguage myLanguage;
  private final static JSAnyType ourTSDeclared = new JSAnyType(SourceLanguage.TS, true);
  private final static JSAnyType ourTSEvaluated = new JSAnyType(SourceLanguage.TS, false);
  private final static JSAnyType ourJSDeclared = new JSAnyType(SourceLanguage.JS, true);
  private final static JSAnyType ourJSEvaluated = new JSAnyType(SourceLanguage.JS, false);
  private final static JSAnyType ourASDeclared = new JSAnyType(SourceLanguage.AS, true);
  private final static JSAnyType ourASEvaluated = new JSAnyType(SourceLanguage.AS, false);

  /**
   * The source is built from language and strictness only. The language is also kept in its own
   * field because serialize and text building switch on it.
   */
  protected JSAnyType(@NotNull SourceLanguage language, boolean isStrict) {
    super(new JSTypeSource(null, null, language, isStrict));
    myLanguage = language;
  }

  @SuppressWarnings("unused")
  @NotNull
  public static JSAnyType deserialize(@NotNull CharacterIterator inputStream) {
    // Reads the language letter and advances past it before reading strictness, the same order
    // serialize writes them in. Any letter other than J, T or A throws a deserialization
    // exception.
    final char languageChar = inputStream.current();
    inputStream.next();
    boolean isStrict = JSTypeSerializer.readBoolean(inputStream);
    final SourceLanguage language;
    switch (languageChar) {
      case 'J' -> language = SourceLanguage.JS;
      case 'T' -> language = SourceLanguage.TS;
      case 'A' -> language = SourceLanguage.AS;
      default -> throw new JSTypeSerializer.JSTypeDeserializationException();
    }
    return getWithLanguage(language, isStrict);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    switch (myLanguage) {
      case JS -> outputStream.append('J');
      case TS -> outputStream.append('T');
      case AS -> outputStream.append('A');
    }
    JSTypeSerializer.writeBoolean(isSourceStrict(), outputStream);
  }

  @NotNull
  public static JSAnyType get(@NotNull JSTypeSource source) {
    return getWithLanguage(source.getLanguage(), source.isStrict());
  }

  @NotNull
  public static JSAnyType get(@Nullable PsiElement context, boolean isStrict) {
    return getWithLanguage(JSTypeSourceFactory.getSourceLanguage(context), isStrict);
  }

  @NotNull
  public static JSAnyType getWithLanguage(JSTypeSource.SourceLanguage language, boolean isExplicitlyDeclared) {
    if (language == JSTypeSource.SourceLanguage.TS) {
      return isExplicitlyDeclared ? ourTSDeclared : ourTSEvaluated;
    }
    if (language == JSTypeSource.SourceLanguage.AS) {
      return isExplicitlyDeclared ? ourASDeclared : ourASEvaluated;
    }
    return isExplicitlyDeclared ? ourJSDeclared : ourJSEvaluated;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // TypeScript renders as any, while JS and AS both render as *.
    builder.append(myLanguage == JSTypeSource.SourceLanguage.TS ? "any" : "*");
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // All instances are equivalent regardless of language or strictness, so they share one resolved hash.
    return JSAnyType.class.getName().hashCode();
  }

  /**
   * Has no component types, so the visitor is given nothing to visit.
   */
  @Override
  public void accept(JSRecursiveTypeVisitor visitor) {
  }

  /**
   * Every candidate is assignable to this type without elementType being inspected.
   */
  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    return true;
  }

  /**
   * Any type reaching this method counts as equivalent, whatever its language or strictness.
   */
  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type,
                                             @Nullable ProcessingContext processingContext,
                                             boolean allowResolve) {
    return true;
  }

  /**
   * Returns a cached instance, so the given source contributes only its language and strictness to
   * the result.
   */
  @NotNull
  @Override
  protected JSAnyType copyWithNewSource(@NotNull JSTypeSource source) {
    return getWithLanguage(source.getLanguage(), source.isStrict());
  }

  @Nullable
  @Override
  public JSQualifiedName getQualifiedName() {
    return null;
  }

  @NotNull
  @Override
  protected JSRecordType asRecordTypeNoCache() {
    return emptyRecordType();
  }

  @Override
  public boolean isDeclaration() {
    return false;
  }

  @NotNull
  @Override
  public JSContext getJSContext() {
    return JSContext.UNKNOWN;
  }
}
