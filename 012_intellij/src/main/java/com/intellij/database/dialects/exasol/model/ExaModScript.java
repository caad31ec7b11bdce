/*
 * Models an editable Exasol script as a routine held directly by its schema, with an object id, a
 * name and source awareness. Its arguments form the one child family it reports. importProperties
 * rebuilds the id, naming flags, comment, source length, routine kind and script type from a
 * string map. Any entry that is absent falls back to a default rather than keeping the previous
 * value.
 */
package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModRoutine;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.ExaScriptType;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ExaModScript extends ExaScript, BasicModRoutine, ExaModSourceAware, BasicModIdentifiedElement, BasicModNamedElement {


  @Override 
  default @NotNull ExaModSchema getSchema() {
    // Unlike a routine argument, which goes through its routine, a script takes its schema
    // straight from its parent.
    return getParent();
  }

  @Override 
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Only the arguments family is listed, so walking a script's children reaches its arguments
    // and nothing else.
    return Collections.singletonList(getArguments());
  }

  @Override
  @NotNull
  ExaModSchema getParent();
    
  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends ExaModScript> getParentFamily();


  @Override
  @NotNull
  ModPositioningNamingFamily<? extends ExaModScriptArgument> getArguments();

  @Override void setComment(@Nullable String comment);

  @Override void setSourceTextLength(int sourceTextLength);

  @Override void setRoutineKind(@NotNull DasRoutine.Kind routineKind);

  /**
   * Script type is declared here rather than inherited, and it is nullable. The import leaves it
   * null when ScriptType is absent.
   */
  void setScriptType(@Nullable ExaScriptType scriptType);


  @Override default void importProperties(@NotNull Map<String, String> _properties) {
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String sourceTextLength = _properties.get("SourceTextLength");
    String routineKind = _properties.get("RoutineKind");
    String scriptType = _properties.get("ScriptType");
    // As for schemas, a missing ObjectId becomes Long.MIN_VALUE rather than 0.
    this.setObjectId(objectId!=null? PropertyConverter.importLong(objectId): Long.MIN_VALUE);
    this.setName(name!=null? PropertyConverter.importString(name): ModelConsts.NO_NAME);
    this.setNameSurrogate(nameSurrogate!=null? PropertyConverter.importBoolean(nameSurrogate): false);
    this.setNameScripted(nameScripted!=null? PropertyConverter.importBoolean(nameScripted): false);
    this.setNameQuoted(nameQuoted!=null? PropertyConverter.importBoolean(nameQuoted): false);
    this.setComment(comment!=null? PropertyConverter.importString(comment): null);
    // SourceTextLength defaults to 0 and RoutineKind to DasRoutine.Kind.NONE. For example, a map
    // with only ObjectId and Name yields a script with length 0, kind NONE and a null script type.
    this.setSourceTextLength(sourceTextLength!=null? PropertyConverter.importInt(sourceTextLength): 0);
    this.setRoutineKind(routineKind!=null? PropertyConverter.importDasRoutineKind(routineKind): DasRoutine.Kind.NONE);
    this.setScriptType(scriptType!=null? PropertyConverter.importExaScriptType(scriptType): null);
  }


}
