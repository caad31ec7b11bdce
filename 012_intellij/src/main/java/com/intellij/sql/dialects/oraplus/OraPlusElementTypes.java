/*
 * Declares the ORAP element types, each looked up by name in SqlTokenRegistry with a factory for
 * creating it. All merges the Misc and Stubs groups so one interface reaches every constant.
 * VarType builds the variable definition type and marks it with IsExternal.
 */
package com.intellij.sql.dialects.oraplus;

import com.intellij.sql.psi.IsExternal;
import com.intellij.sql.psi.SqlCompositeElementType;
import com.intellij.sql.psi.stubs.SqlTypedDefinitionElementType;
import com.intellij.sql.util.SqlTokenRegistry;
import com.intellij.util.NotNullFunction;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public interface OraPlusElementTypes {
  interface Misc {
    SqlCompositeElementType ORAP_STATEMENT = (SqlCompositeElementType)SqlTokenRegistry
    .getCompositeType("ORAP_STATEMENT", SqlCompositeElementType.External.FACTORY);
    SqlCompositeElementType ORAP_DEFINE_STATEMENT = (SqlCompositeElementType)SqlTokenRegistry
    .getCompositeType("ORAP_DEFINE_STATEMENT", SqlCompositeElementType.External.FACTORY);
  }
  
  interface Stubs {
    /**
     * The cast relies on VarType.FACTORY, which only builds VarType instances, all of them
     * SqlTypedDefinitionElementType.
     */
    SqlTypedDefinitionElementType ORAP_VARIABLE_DEFINITION = (SqlTypedDefinitionElementType)SqlTokenRegistry
    .getCompositeType("ORAP_VARIABLE_DEFINITION", VarType.FACTORY);
  }
  
  interface All extends Misc, Stubs {}
  
  class VarType extends SqlTypedDefinitionElementType implements IsExternal {
    public static final NotNullFunction<String, SqlTypedDefinitionElementType> FACTORY = name -> new VarType(name);
    
    public VarType(@NonNls @NotNull String debugName) {
      super(debugName, null);
    }
  }
}
