/*
 * Defines the read-only model of an index under a table. getTable, getMajorObject and getSchema
 * all go through getParent, so an index with no parent table gives null for all three. Comment,
 * column names, tokenizer and stemmer default to null or empty. exportProperties writes only the
 * values that differ from those defaults to a name/value consumer, keyed by the names that
 * getPropertyNames lists in the same order.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicIndex;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertIndex extends BasicIndex, BasicIdentifiedElement, BasicNamedElement, BasicLeaf {
  @Override
  @NotNull
  default ObjectKind getKind() {return ObjectKind.INDEX;}

  @Override
  @Nullable
  default VertTable getTable() {
    // An index's table is its parent; implementations supply getParent.
    return getParent();
  }

  @Override
  @Nullable
  VertTable getParent();

  @Override
  @Nullable
  default VertTable getMajorObject() {
    return getTable();
  }

  @Nullable
  @Override
  default NamingIdentifyingFamily<? extends VertIndex> getParentFamily() {
    // By default no parent family is reported for an index.
    return null;
  }

  @Nullable
  @Override
  default VertSchema getSchema() {
    VertTable table = getTable();
    // The schema is taken from the table, so an index with no table has no schema.
    return table != null ? table.getSchema() : null;
  }

  @NotNull
  @Override
  default List<ObjectKind> getFamilyKinds() {
    // An index is a leaf, so it has no child kinds or families.
    return Collections.emptyList();
  }

  @NotNull
  @Override
  default List<? extends Family<? extends BasicElement>> getFamilies() { return Collections.emptyList(); }

  @Override
  @Nullable
  default String getComment() {return null;}

  @NotNull
  @Override
  default List<String> getColNames() {return Collections.emptyList();}

  /**
   * Tokenizer and stemmer default to null, which keeps them out of exportProperties.
   */
  @Nullable
  default String getTokenizer() {return null;}

  @Nullable
  default String getStemmer() {return null;}

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> nameValueConsumer) {
    long objectId = getObjectId();
    // Long.MIN_VALUE marks an unset object id, which is also the value
    // VertModCheck.importProperties sets when ObjectId is absent, so such an id is not exported.
    if (objectId != Long.MIN_VALUE) {
      nameValueConsumer.accept("ObjectId", PropertyConverter.export(objectId));
    }
    String name = getName();
    // A null name or the NO_NAME sentinel is not exported.
    if (name != null && name != ModelConsts.NO_NAME) {
      nameValueConsumer.accept("Name", PropertyConverter.export(name));
    }
    boolean nameSurrogate = isNameSurrogate();
    // Boolean flags are exported only when true, so a false flag and a missing key carry the same
    // meaning.
    if (nameSurrogate) {
      nameValueConsumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    }
    boolean nameScripted = isNameScripted();
    if (nameScripted) {
      nameValueConsumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    }
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) {
      nameValueConsumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    }
    String comment = getComment();
    if (comment != null) {
      nameValueConsumer.accept("Comment", PropertyConverter.export(comment));
    }
    List<String> colNames = getColNames();
    // An empty column list is skipped; a list such as A, B goes out as one string through
    // exportListOfString.
    if (!colNames.isEmpty()) {
      nameValueConsumer.accept("ColNames", PropertyConverter.exportListOfString(colNames));
    }
    String tokenizer = getTokenizer();
    if (tokenizer != null) {
      nameValueConsumer.accept("Tokenizer", PropertyConverter.export(tokenizer));
    }
    String stemmer = getStemmer();
    if (stemmer != null) {
      nameValueConsumer.accept("Stemmer", PropertyConverter.export(stemmer));
    }
  }

  @NotNull
  @Override
  default List<String> getPropertyNames() {
    // These keys match, in order, every key that exportProperties can emit.
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted",
                         "Comment", "ColNames", "Tokenizer", "Stemmer");
  }
}
