// Stand-in for the host IDE's platform: the file type registry, filled from the fileType beans and the fileTypeFactory extensions
// (read again when more of them are registered).
package com.intellij.openapi.fileTypes.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.ExactFileNameMatcher;
import com.intellij.openapi.fileTypes.ExtensionFileNameMatcher;
import com.intellij.openapi.fileTypes.FileNameMatcher;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeConsumer;
import com.intellij.openapi.fileTypes.FileTypeFactory;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.UnknownFileType;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FileTypeManagerImpl extends FileTypeManager {
  private static final ExtensionPointName<FileTypeBean> FILE_TYPE_EP = ExtensionPointName.create("com.intellij.fileType");
  private Map<FileType, List<FileNameMatcher>> myTypes;
  private int myExtensionCount = -1;

  private synchronized Map<FileType, List<FileNameMatcher>> types() {
    List<FileTypeBean> beans = FILE_TYPE_EP.getExtensionList();
    List<FileTypeFactory> factories = FileTypeFactory.FILE_TYPE_FACTORY_EP.getExtensionList();
    int count = beans.size() + factories.size();
    if (myTypes == null || count != myExtensionCount) {
      Map<FileType, List<FileNameMatcher>> types = new LinkedHashMap<>();
      for (FileTypeBean bean : beans) {
        try {
          types.computeIfAbsent(bean.getInstance(), t -> new ArrayList<>()).addAll(bean.getMatchers());
        }
        catch (RuntimeException ignored) { } // the start reports the failure
      }
      for (FileTypeFactory factory : factories) {
        factory.createFileTypes(new FileTypeConsumer() {
          @Override
          public void consume(FileType fileType, String extensions) {
            List<FileNameMatcher> matchers = types.computeIfAbsent(fileType, t -> new ArrayList<>());
            for (String ext : FileTypeBean.split(extensions)) matchers.add(new ExtensionFileNameMatcher(ext));
          }

          @Override
          public void consume(FileType fileType, FileNameMatcher... matchers) {
            types.computeIfAbsent(fileType, t -> new ArrayList<>()).addAll(java.util.Arrays.asList(matchers));
          }
        });
      }
      myTypes = types;
      myExtensionCount = count;
    }
    return myTypes;
  }

  /** An exact name first, then the longest matching extension, then a pattern. */
  @Override
  public FileType getFileTypeByFileName(CharSequence fileName) {
    FileType byExtension = null, byPattern = null;
    int extensionLength = -1;
    for (Map.Entry<FileType, List<FileNameMatcher>> entry : types().entrySet()) {
      for (FileNameMatcher matcher : entry.getValue()) {
        if (!matcher.acceptsCharSequence(fileName)) continue;
        if (matcher instanceof ExactFileNameMatcher) return entry.getKey();
        if (matcher instanceof ExtensionFileNameMatcher) {
          int length = ((ExtensionFileNameMatcher)matcher).getExtension().length();
          if (length > extensionLength) { byExtension = entry.getKey(); extensionLength = length; }
        }
        else if (byPattern == null) byPattern = entry.getKey();
      }
    }
    return byExtension != null ? byExtension : byPattern != null ? byPattern : UnknownFileType.INSTANCE;
  }

  @Override
  public FileType[] getRegisteredFileTypes() { return types().keySet().toArray(new FileType[0]); }

  /**
   * Only the name decides in this stub; the platform also tries FakeFileType.isMyFileType and file
   * type detectors on the file.
   */
  @Override
  public FileType getFileTypeByFile(VirtualFile file) { return getFileTypeByFileName(file.getName()); }

  @Override
  public LanguageFileType findFileTypeByLanguage(Language language) {
    for (FileType type : types().keySet()) {
      if (type instanceof LanguageFileType && ((LanguageFileType)type).getLanguage() == language) return (LanguageFileType)type;
    }
    return null;
  }
}
