package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModSingletonFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OraModPackageBody extends OraPackageBody, OraModBody {
  @Override
  @NotNull
  ModSingletonFamily<? extends OraModPackageBody> getParentFamily();

  @Override
  @NotNull
  OraModPackage getParent();

  @Override
  @SuppressWarnings({"ConstantConditions", "UnnecessaryLocalVariable"})
  @NotNull
  default OraModPackage getPackage() {
    // For a body, the parent and the package are the same object.
    return getParent();
  }

  @Override
  @SuppressWarnings({"ConstantConditions", "UnnecessaryLocalVariable"})
  @NotNull
  default OraModSchema getSchema() {
    // The schema is resolved in two hops, body to package to schema, so it always matches the
    // owning package's schema.
    final OraModPackage _package_ = getPackage();
    return _package_.getSchema();
  }

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A body owns no child elements, so generic traversal stops here.
    return Collections.emptyList();
  }

  @Override
  void setSourceTextLength(int sourceTextLength);

  @Override
  void setErrors(@NotNull List<SourceError> errors);

  @Override
  default void setErrors(SourceError... errors) {
    // This delegates to the list setter the same way the package does; with no arguments it passes
    // an empty list.
    setErrors(Arrays.asList(errors));
  }

  @Override
  void setInvalid(boolean invalid);

  @Override
  void setObfuscated(boolean obfuscated);

  @Override
  void setDependsOnIds(@NotNull Set<Long> dependsOnIds);

  @Override
  void setCreatedTimestamp(@Nullable Date createdTimestamp);

  @Override
  void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  @Override
  void setComment(@Nullable String comment);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Unlike the package import, this reads no Name or Comment keys, so import leaves a body's
    // comment as it was.
    final String objectId = _properties.get("ObjectId");
    final String sourceTextLength = _properties.get("SourceTextLength");
    final String invalid = _properties.get("Invalid");
    final String obfuscated = _properties.get("Obfuscated");
    final String dependsOnIds = _properties.get("DependsOnIds");
    final String createdTimestamp = _properties.get("CreatedTimestamp");
    final String modifiedTimestamp = _properties.get("ModifiedTimestamp");
    // Absent keys reset values to Long.MIN_VALUE, 0, false, an empty set or null, exactly as the
    // package import does for the same keys.
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
    setInvalid(invalid != null ? PropertyConverter.importBoolean(invalid) : false);
    setObfuscated(obfuscated != null ? PropertyConverter.importBoolean(obfuscated) : false);
    setDependsOnIds(dependsOnIds != null ? PropertyConverter.importSetOfLong(dependsOnIds) : Collections.emptySet());
    setCreatedTimestamp(createdTimestamp != null ? PropertyConverter.importDate(createdTimestamp) : null);
    setModifiedTimestamp(modifiedTimestamp != null ? PropertyConverter.importDate(modifiedTimestamp) : null);
  }
}
