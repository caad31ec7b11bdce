package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;

import org.jetbrains.annotations.NotNull;

/** The default exports of modules ("export default ..."), by the name they are imported under (the module file's name). */
public class ES6DefaultAssignmentModuleIndex extends StringStubIndexExtension<JSExportAssignment> {
  /**
   * The name identifies the index. Keys are module file names, and each maps to that module's
   * default export assignment.
   */
  public static final StubIndexKey<String, JSExportAssignment> KEY = StubIndexKey.createIndexKey("es6.assignment.index");

  @NotNull
  @Override
  public StubIndexKey<String, JSExportAssignment> getKey() {
    return KEY;
  }
}
