/*
 * A fresh object literal type is a record type that keeps its freshness until removeFreshness
 * turns it into a plain JSSimpleRecordTypeImpl with the same source and members. Copies made
 * through createInstance stay fresh only when the new member list compares equal to the current
 * one. In other cases they become a plain JSRecordTypeImpl.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;

import java.text.CharacterIterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/// A 'fresh' object literal type. Type members are the same as for JSSimpleRecordTypeImpl;
/// removeFreshness converts an instance into a plain JSSimpleRecordTypeImpl.
public final class JSFreshObjectLiteralTypeImpl extends JSSimpleRecordTypeImpl implements JSFreshObjectLiteralType {
  public JSFreshObjectLiteralTypeImpl(@NotNull JSTypeSource source,
                                      @NotNull List<? extends JSRecordType.TypeMember> typeMembers) {
    super(source, typeMembers, false);
  }

  protected JSFreshObjectLiteralTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  private JSFreshObjectLiteralTypeImpl(@NotNull JSTypeSource source,
                                       @NotNull List<JSRecordType.TypeMember> allTypeMembers,
                                       @NotNull List<JSRecordType.CallSignature> callSignatures,
                                       @Nullable JSRecordType.IndexSignature stringIndexer,
                                       @Nullable JSRecordType.IndexSignature numericIndexer,
                                       @NotNull Map<String, JSRecordType.PropertySignature> properties,
                                       boolean isWeakType) {
    // Takes member tables that are already computed, so createInstance can reuse them without
    // rebuilding.
    super(source, allTypeMembers, callSignatures, stringIndexer, numericIndexer, properties, isWeakType);
  }

  @Override
  public @NotNull JSRecordTypeImpl removeFreshness() {
    return new JSSimpleRecordTypeImpl(getSource(), getTypeMembers());
  }

  @Override
  protected boolean useCacheForRecordType() {
    // Returning true turns on caching of the record-type view.
    return true;
  }

  @Override
  protected @NotNull JSRecordTypeImpl createInstance(@NotNull JSTypeSource source,
                                                     @NotNull List<TypeMember> newMembers,
                                                     boolean membersChanged) {
    if (membersChanged) {
      // Changed members keep freshness only if areMembersEqual finds them equal to the current
      // members; otherwise the result loses freshness and becomes a plain JSRecordTypeImpl.
      return areMembersEqual(newMembers, getTypeMembers(), false)
             ? new JSFreshObjectLiteralTypeImpl(source, newMembers)
             : new JSRecordTypeImpl(source, newMembers);
    }

    // With unchanged members, this instance's member list, signatures, indexers, property map and
    // weak flag are passed on, and only the source changes.
    return new JSFreshObjectLiteralTypeImpl(source, myAllTypeMembers, myCallSignatures, myStringIndexer, myNumericIndexer, myProperties,
                                            myIsWeakType);
  }

  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    // The uncached record-type view is the non-fresh copy that removeFreshness builds.
    return removeFreshness();
  }
}
