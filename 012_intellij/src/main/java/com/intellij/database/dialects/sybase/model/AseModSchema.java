/*
 * Defines the editable form of a schema owned by a database. It owns five child families: tables,
 * views, functions, procedure groups and defined types. getFamilies exposes them together for
 * generic traversal, and importProperties rebuilds identity, name flags, comment, introspection
 * timestamp and the current and visible flags from a map of strings.
 */
package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AseModSchema extends AseSchema, BasicModSchema, BasicModIdentifiedElement, BasicModNamedElement {

  /**
   * The database is simply the parent link; no other lookup is made.
   */
  @Override
  @NotNull
  default AseModDatabase getDatabase() {
    return getParent();
  }

  @Override
  @NotNull
  AseModDatabase getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends AseModSchema> getParentFamily();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends AseModTable> getTables();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends AseModView> getViews();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends AseModFunction> getFunctions();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends AseModProcedureGroup> getProcedureGroups();

  /**
   * Defined types are held in a naming family, the only one of the five not typed as identifying.
   */
  @Override
  @NotNull
  ModNamingFamily<? extends AseModDefType> getDefTypes();

  /**
   * A new fixed-size list is built on each call, so families cannot be added or removed through
   * it. Procedures are not listed directly; traversal reaches them through the procedure groups.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getTables(), getViews(), getFunctions(), getProcedureGroups(), getDefTypes());
  }

  // Property management

  @Override
  void setComment(@Nullable String arg);

  @Override
  void setIntrospectionTimestamp(@Nullable Date arg);

  @Override
  void setCurrent(boolean arg);

  @Override
  void setVisible(boolean arg);

  /**
   * Each absent key resets its property. The timestamp becomes null and both Current and Visible
   * become false, so either flag is true only when its key is present and converts to true.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> args) {
    String objectIdValue = args.get("ObjectId");
    String nameValue = args.get("Name");
    String nameSurrogateValue = args.get("NameSurrogate");
    String nameScriptedValue = args.get("NameScripted");
    String nameQuotedValue = args.get("NameQuoted");
    String commentValue = args.get("Comment");
    String introspectionTimestampValue = args.get("IntrospectionTimestamp");
    String currentValue = args.get("Current");
    String visibleValue = args.get("Visible");

    setObjectId(objectIdValue != null ? PropertyConverter.importLong(objectIdValue) : Long.MIN_VALUE);
    setName(nameValue != null ? PropertyConverter.importString(nameValue) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogateValue != null ? PropertyConverter.importBoolean(nameSurrogateValue) : false);
    setNameScripted(nameScriptedValue != null ? PropertyConverter.importBoolean(nameScriptedValue) : false);
    setNameQuoted(nameQuotedValue != null ? PropertyConverter.importBoolean(nameQuotedValue) : false);
    setComment(commentValue != null ? PropertyConverter.importString(commentValue) : null);
    setIntrospectionTimestamp(introspectionTimestampValue != null ? PropertyConverter.importDate(introspectionTimestampValue) : null);
    setCurrent(currentValue != null ? PropertyConverter.importBoolean(currentValue) : false);
    setVisible(visibleValue != null ? PropertyConverter.importBoolean(visibleValue) : false);
  }

}
