package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.List;
import java.util.Map;

/**
 * A record type made of members gathered from code (an object literal, a module's exports, a regular expression's groups)
 * rather than from a declared type.
 */
public class JSSimpleRecordTypeImpl extends JSRecordTypeImpl {
  public JSSimpleRecordTypeImpl(@NotNull JSTypeSource source, @NotNull List<? extends JSRecordType.TypeMember> typeMembers) {
    super(source, typeMembers);
  }

  protected JSSimpleRecordTypeImpl(@NotNull JSTypeSource source,
                                   @NotNull List<? extends JSRecordType.TypeMember> typeMembers,
                                   boolean removeFreshness) {
    super(source, typeMembers, removeFreshness);
  }

  protected JSSimpleRecordTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  /**
   * Takes members already split into signatures, indexers and properties, so a copy need not split
   * them again.
   */
  protected JSSimpleRecordTypeImpl(@NotNull JSTypeSource source,
                                   @NotNull List<JSRecordType.TypeMember> allTypeMembers,
                                   @NotNull List<JSRecordType.CallSignature> callSignatures,
                                   @Nullable JSRecordType.IndexSignature stringIndexer,
                                   @Nullable JSRecordType.IndexSignature numericIndexer,
                                   @NotNull Map<String, JSRecordType.PropertySignature> properties,
                                   boolean isWeakType) {
    super(source, allTypeMembers, callSignatures, stringIndexer, numericIndexer, properties, isWeakType);
  }

  @Override
  protected @NotNull JSRecordTypeImpl createInstance(@NotNull JSTypeSource source, @NotNull List<TypeMember> newMembers, boolean membersChanged) {
    // Changed members are rebuilt from the new list; otherwise this type's precomputed members,
    // call signatures, indexers, properties and weak flag are reused and only the source differs.
    // Overriding keeps copies of this subclass.
    return membersChanged
           ? new JSSimpleRecordTypeImpl(source, newMembers)
           : new JSSimpleRecordTypeImpl(source, myAllTypeMembers, myCallSignatures, myStringIndexer, myNumericIndexer, myProperties, myIsWeakType);
  }
}
