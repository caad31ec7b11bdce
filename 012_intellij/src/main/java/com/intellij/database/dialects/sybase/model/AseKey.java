/*
 * Read-only Sybase ASE key model element. Its kind is fixed to KEY, its owning table comes from
 * getParent, and its schema and major object are reached through that table. Most property getters
 * return fixed defaults: no comment, no columns, not deferrable, not primary, index position 0 and
 * no index name. Implementations may override any of them. exportProperties passes each property
 * that differs from its default to a consumer, in the same order as the names returned by
 * getPropertyNames.
 */
package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicKey;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AseKey extends AseConstraint, BasicKey, BasicLeaf {
  /* ============================== Object ============================== */

    @NotNull
  @Override
    default ObjectKind getKind() {
      // The kind is the same constant for every key, whatever table it belongs to.
      @NotNull final ObjectKind kind = ObjectKind.KEY;

      return kind;
    }


  /* ============================== Relations ============================== */

    @Nullable
  @Override
    default AseTable getTable() {
      // The table is the parent element itself, so getTable, getMajorObject and getSchema all
      // depend on how getParent is implemented; the result is null when there is no parent.
      return getParent();
    }

    /**
     * Narrows the inherited parent type to AseTable so getTable can return it without a cast; the
     * result may be null.
     */
    @Nullable
  @Override
    public AseTable getParent();

    @Nullable
  @Override
    default AseTable getMajorObject() {
      return getTable();
    }

    @Nullable
  @Override
    default NamingIdentifyingFamily<@NotNull ? extends AseKey> getParentFamily() {
      // No parent family is exposed, so callers get null instead of a family in which to look this
      // key up.
      return null;
    }

    @Nullable
  @Override
    default AseSchema getSchema() {
      // The table is read once so the null check and the schema call use the same value; a key
      // without a table has no schema.
      final AseTable table = getTable();
      return table != null ? table.getSchema() : null;
    }

  /* ============================== Families ============================== */

    @NotNull
  @Override
    default List<ObjectKind> getFamilyKinds() {
      // Keys hold no child families, so both family lists are empty.
      @NotNull final List<ObjectKind> _result = Collections.emptyList();

      return _result;
    }

    @NotNull
  @Override
    default List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
      @NotNull final List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> _result = Collections.
          <Family<@NotNull ? extends BasicElement>>emptyList();

      return _result;
    }

  /* ============================== Properties ============================== */

    @Nullable
  @Override
    default String getComment() {
      return null;
    }

    @NotNull
  @Override
    default List<String> getColNames() {
      // The default is an empty column list, which exportProperties treats as absent and does not
      // emit.
      @NotNull final List<String> _result = Collections.emptyList();

      return _result;
    }

  @Override
    default boolean isDeferrable() {
      return false;
    }

  @Override
    default boolean isInitiallyDeferred() {
      return false;
    }

  @Override
    default boolean isPrimary() {
      return false;
    }

    /**
     * Zero doubles as the unset value, and exportProperties skips a position of 0.
     */
    default short getUnderlyingIndexPosition() {
      return 0;
    }

    @Nullable
  @Override
    default String getUnderlyingIndexName() {
      return null;
    }

  /* ============================== Properties Export ============================== */

  @Override
    default void exportProperties(@NotNull final NameValueConsumer<String> consumer) {
      // Long.MIN_VALUE marks an unset object id, which is not exported. Example: id 42, name
      // "pk_t" and NameQuoted true give three consumer calls, ObjectId, Name and NameQuoted, in
      // that order, and nothing more while the other getters keep their defaults.
      final long _objectId = getObjectId();
      if (_objectId != Long.MIN_VALUE) {
        consumer.accept("ObjectId", PropertyConverter.export(_objectId));
      }

      final String _name = getName();
      // Skips null and the NO_NAME constant; the test compares references, so only that exact
      // instance counts as no name.
      if (_name != null && _name != ModelConsts.NO_NAME) {
        consumer.accept("Name", PropertyConverter.export(_name));
      }

      // Boolean flags are emitted only when true, so a missing entry stands for false.
      final boolean _nameSurrogate = isNameSurrogate();
      if (_nameSurrogate) {
        consumer.accept("NameSurrogate", PropertyConverter.export(_nameSurrogate));
      }

      final boolean _nameScripted = isNameScripted();
      if (_nameScripted) {
        consumer.accept("NameScripted", PropertyConverter.export(_nameScripted));
      }

      final boolean _nameQuoted = isNameQuoted();
      if (_nameQuoted) {
        consumer.accept("NameQuoted", PropertyConverter.export(_nameQuoted));
      }

      final String _comment = getComment();
      if (_comment != null) {
        consumer.accept("Comment", PropertyConverter.export(_comment));
      }

      final List<String> _colNames = getColNames();
      if (!_colNames.isEmpty()) {
        // Column names go through the list converter and are emitted only when at least one is
        // present.
        consumer.accept("ColNames", PropertyConverter.exportListOfString(_colNames));
      }

      final boolean _deferrable = isDeferrable();
      if (_deferrable) {
        consumer.accept("Deferrable", PropertyConverter.export(_deferrable));
      }

      final boolean _initiallyDeferred = isInitiallyDeferred();
      if (_initiallyDeferred) {
        consumer.accept("InitiallyDeferred", PropertyConverter.export(_initiallyDeferred));
      }

      final boolean _primary = isPrimary();
      if (_primary) {
        consumer.accept("Primary", PropertyConverter.export(_primary));
      }

      final short _underlyingIndexPosition = getUnderlyingIndexPosition();
      if (_underlyingIndexPosition != 0) {
        consumer.accept("UnderlyingIndexPosition", PropertyConverter.export(_underlyingIndexPosition));
      }

      final String _underlyingIndexName = getUnderlyingIndexName();
      if (_underlyingIndexName != null) {
        consumer.accept("UnderlyingIndexName", PropertyConverter.export(_underlyingIndexName));
      }
    }

    @NotNull
  @Override
    default List<String> getPropertyNames() {
      // Lists twelve names in the order exportProperties emits them; both must stay in step when a
      // property is added.
      @NotNull final List<String> _result = Arrays.asList(
          "ObjectId",
          "Name",
          "NameSurrogate",
          "NameScripted",
          "NameQuoted",
          "Comment",
          "ColNames",
          "Deferrable",
          "InitiallyDeferred",
          "Primary",
          "UnderlyingIndexPosition",
          "UnderlyingIndexName"
      );

      return _result;
    }

}
