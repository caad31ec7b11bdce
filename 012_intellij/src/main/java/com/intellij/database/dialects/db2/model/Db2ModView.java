/*
 * Declares the modifiable form of a DB2 view owned by a schema, holding trigger and column
 * families and a source text length. getFamilies hands out the two child families in a fixed
 * order. importProperties rebuilds the view's own scalar properties from a string map, and each
 * absent key falls back to a default.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModView;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2ModView extends Db2View, Db2ModLikeTable, BasicModView, Db2ModTriggerTarget, Db2ModSourceAware {
  @Override
  default @NotNull Db2ModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull Db2ModSchema getParent();

  @Override
  @NotNull ModNamingFamily<? extends Db2ModView> getParentFamily();

  @Override
  @NotNull ModNamingFamily<? extends Db2ModTrigger> getTriggers();

  @Override
  @NotNull ModPositioningNamingFamily<? extends Db2ModViewColumn> getColumns();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    final List _list = Arrays.asList(new ModFamily[]{getTriggers(), getColumns()});
    return (List<? extends ModFamily<? extends BasicModElement>>)_list;
  }

  @Override
  void setComment(@Nullable String _comment);

  @Override
  void setSystem(boolean _system);

  @Override
  void setSourceTextLength(int _sourceTextLength);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    final String name_ = _properties.get("Name");
    final String nameSurrogate_ = _properties.get("NameSurrogate");
    final String nameScripted_ = _properties.get("NameScripted");
    final String nameQuoted_ = _properties.get("NameQuoted");
    final String comment_ = _properties.get("Comment");
    final String system_ = _properties.get("System");
    final String sourceTextLength_ = _properties.get("SourceTextLength");

    setName(name_ != null ? PropertyConverter.importString(name_) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate_ != null ? PropertyConverter.importBoolean(nameSurrogate_) : false);
    setNameScripted(nameScripted_ != null ? PropertyConverter.importBoolean(nameScripted_) : false);
    setNameQuoted(nameQuoted_ != null ? PropertyConverter.importBoolean(nameQuoted_) : false);
    setComment(comment_ != null ? PropertyConverter.importString(comment_) : null);
    setSystem(system_ != null ? PropertyConverter.importBoolean(system_) : false);
    setSourceTextLength(sourceTextLength_ != null ? PropertyConverter.importInt(sourceTextLength_) : 0);
  }
}
