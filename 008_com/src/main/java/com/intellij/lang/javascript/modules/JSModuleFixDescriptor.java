package com.intellij.lang.javascript.modules;

import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil.ImportExportType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What a fix imports: the module name, the name used in the file, the name the module exports it by, and the form. */
public class JSModuleFixDescriptor {
  @NotNull private final JSModuleNameInfo myModuleInfo;
  @NotNull private final ModuleFixCreator.ModuleType myModuleType;
  @NotNull private final String myRefName;
  /**
   * null when the module exports the name as refName. ImportES6ModuleFix treats null and a name
   * equal to refName alike.
   */
  @Nullable private final String myExportedName;
  /**
   * Stays SPECIFIER unless setImportType is called before the fix reads it.
   */
  @NotNull private ImportExportType myImportType = ImportExportType.SPECIFIER;
  /**
   * false unless set. It is passed on as the Flow-type flag of the created declaration.
   */
  private boolean myIsFlowType;

  public JSModuleFixDescriptor(@NotNull JSModuleNameInfo moduleInfo, @NotNull ModuleFixCreator.ModuleType moduleType,
                               @NotNull String refName, @Nullable String exportedName) {
    myModuleInfo = moduleInfo;
    myModuleType = moduleType;
    myRefName = refName;
    myExportedName = exportedName;
  }

  @NotNull
  public JSModuleNameInfo getModuleInfo() {
    return myModuleInfo;
  }

  @NotNull
  public String getModuleName() {
    return myModuleInfo.getModuleName();
  }

  @NotNull
  public ModuleFixCreator.ModuleType getModuleType() {
    return myModuleType;
  }

  @NotNull
  public String getRefName() {
    return myRefName;
  }

  @Nullable
  public String getExportedName() {
    return myExportedName;
  }

  @NotNull
  public ImportExportType getImportType() {
    return myImportType;
  }

  public void setImportType(@NotNull ImportExportType importType) {
    myImportType = importType;
  }

  public boolean isFlowType() {
    return myIsFlowType;
  }

  public void setIsFlowType(boolean flowType) {
    myIsFlowType = flowType;
  }
}
