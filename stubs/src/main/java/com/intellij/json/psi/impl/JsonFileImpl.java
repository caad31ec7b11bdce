// Stand-in for the host IDE's JSON plug-in: a JSON file.
package com.intellij.json.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.json.JsonFileType;
import com.intellij.json.JsonLanguage;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonValue;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;

public class JsonFileImpl extends PsiFileBase implements JsonFile {
  public JsonFileImpl(FileViewProvider viewProvider) {
    super(viewProvider, JsonLanguage.INSTANCE);
  }

  /** The file's own type where it is one of JSON's (a tsconfig.json is "TypeScript config"), else JSON. */
  @Override
  public FileType getFileType() {
    FileType type = getViewProvider().getFileType();
    return type instanceof com.intellij.openapi.fileTypes.LanguageFileType &&
           ((com.intellij.openapi.fileTypes.LanguageFileType)type).getLanguage() == JsonLanguage.INSTANCE ? type : JsonFileType.INSTANCE;
  }

  @Override
  public JsonValue getTopLevelValue() {
    return PsiTreeUtil.getChildOfType(this, JsonValue.class);
  }
}
