// Stand-in for the host IDE's platform: the bean of fileType: name, implementationClass, fieldName, language, extensions, fileNames, patterns
// (lists separated by ';').
package com.intellij.openapi.fileTypes.impl;

import com.intellij.openapi.extensions.AbstractExtensionPointBean;
import com.intellij.openapi.fileTypes.ExactFileNameMatcher;
import com.intellij.openapi.fileTypes.ExtensionFileNameMatcher;
import com.intellij.openapi.fileTypes.FileNameMatcher;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.WildcardFileNameMatcher;
import com.intellij.openapi.extensions.impl.ExtensionsAreaImpl;
import com.intellij.util.KeyedLazyInstance;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class FileTypeBean extends AbstractExtensionPointBean implements KeyedLazyInstance<FileType> {
  public String name;
  public String implementationClass;
  public String fieldName;
  public String language;
  public String extensions;
  public String fileNames;
  public String fileNamesCaseInsensitive;
  public String patterns;
  private FileType myInstance;

  @Override
  public String getKey() { return name; }

  @Override
  public synchronized FileType getInstance() {
    if (myInstance == null) {
      if (fieldName != null && !fieldName.isEmpty()) {
        try {
          Field field = findClass(implementationClass).getDeclaredField(fieldName);
          field.setAccessible(true);
          myInstance = (FileType)field.get(null);
        }
        catch (ReflectiveOperationException | LinkageError e) {
          throw new ExtensionsAreaImpl.ExtensionCreationException("cannot read " + implementationClass + "." + fieldName + ": " + e, e);
        }
      }
      else {
        myInstance = instantiateClass(implementationClass);
      }
    }
    return myInstance;
  }

  public List<FileNameMatcher> getMatchers() {
    List<FileNameMatcher> result = new ArrayList<>();
    for (String s : split(extensions)) result.add(new ExtensionFileNameMatcher(s));
    for (String s : split(fileNames)) result.add(new ExactFileNameMatcher(s));
    for (String s : split(fileNamesCaseInsensitive)) result.add(new ExactFileNameMatcher(s, true));
    for (String s : split(patterns)) result.add(new WildcardFileNameMatcher(s));
    return result;
  }

  static List<String> split(String list) {
    List<String> result = new ArrayList<>();
    if (list != null) for (String s : list.split(";")) if (!s.trim().isEmpty()) result.add(s.trim());
    return result;
  }
}
