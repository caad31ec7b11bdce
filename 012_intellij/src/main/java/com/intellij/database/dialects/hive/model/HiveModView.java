/*
 * Adds the modifiable side of a Hive view to the model: it declares setters and child families,
 * and fills a view from a map of exported string properties. The schema is the parent, and the
 * child families are the keys and the columns. To populate a view, call importProperties with the
 * map; it decodes each value through PropertyConverter and hands it to the matching setter.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseModView;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValue;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveModView extends HiveView, HiveModLikeTable, HiveBaseModView {
  @NotNull
  @Override
  default HiveModSchema getSchema() {
    // A view's schema is simply its parent, so this never walks further up the tree.
    @NotNull HiveModSchema schema = getParent();
    return schema;
  }

  @NotNull
  @Override
  HiveModSchema getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends HiveModView> getParentFamily();

  @NotNull
  @Override
  ModNamingFamily<? extends HiveModKey> getKeys();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends HiveModViewColumn> getColumns();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Keys come first and columns second. Code that walks the families in list order sees them in
    // that order.
    @NotNull List<? extends ModFamily<? extends BasicModElement>> families = Arrays.asList(getKeys(), getColumns());
    return families;
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setProperties(@NotNull List<NameValue> properties);

  @Override
  default void setProperties(NameValue... properties) {
    // The varargs form wraps the array with Arrays.asList and passes it to the list-based setter,
    // so implementations only need to handle the list version.
    setProperties(Arrays.asList(properties));
  }

  @Override
  void setSourceTextLength(int sourceTextLength);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Every key is optional, and a missing key resets its field to a default rather than leaving
    // the old value. For example, a map holding only Name gives a view with all three name flags
    // false, a null comment, an empty property list and a source text length of 0.
    @Nullable String name = _properties.get("Name");
    @Nullable String nameSurrogate = _properties.get("NameSurrogate");
    @Nullable String nameScripted = _properties.get("NameScripted");
    @Nullable String nameQuoted = _properties.get("NameQuoted");
    @Nullable String comment = _properties.get("Comment");
    @Nullable String properties = _properties.get("Properties");
    @Nullable String sourceTextLength = _properties.get("SourceTextLength");
    // The name is set before the surrogate, scripted and quoted flags, and the rest follow in a
    // fixed order.
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setProperties(properties != null ? PropertyConverter.importListOfNameValue(properties) : Collections.emptyList());
    setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
  }
}
