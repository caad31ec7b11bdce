// Stand-in for the host IDE's platform: a file held in memory.
package com.intellij.testFramework;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;

public class LightVirtualFile extends VirtualFile {
  private String myName;
  private FileType myFileType;
  private Language myLanguage;
  private CharSequence myContent;
  private long myModStamp;

  public LightVirtualFile() { this(""); }

  public LightVirtualFile(String name) { this(name, ""); }
  public LightVirtualFile(String name, CharSequence content) { this(name, null, content, System.currentTimeMillis()); }
  public LightVirtualFile(String name, FileType fileType, CharSequence content) { this(name, fileType, content, System.currentTimeMillis()); }

  public LightVirtualFile(String name, FileType fileType, CharSequence content, long modificationStamp) {
    myName = name;
    myFileType = fileType;
    myContent = content;
    myModStamp = modificationStamp;
  }

  public LightVirtualFile(String name, Language language, CharSequence content) {
    this(name, language.getAssociatedFileType(), content);
    myLanguage = language;
  }

  public Language getLanguage() { return myLanguage; }

  /** A file in memory with the text, standing for the original file (its name and type). */
  public LightVirtualFile(VirtualFile original, CharSequence text, long modificationStamp) {
    this(original.getName(), original.getFileType(), text, modificationStamp);
    setOriginalFile(original);
  }

  /**
   * Only the text changes here: the modification stamp stays as it was. The platform's file takes
   * a new stamp on each change.
   */
  public void setContent(Object requestor, CharSequence content, boolean fireEvent) { myContent = content; }
  private VirtualFile myOriginalFile;
  /** The file this one is a copy of (null when none). */
  public VirtualFile getOriginalFile() { return myOriginalFile; }
  public void setOriginalFile(VirtualFile originalFile) { myOriginalFile = originalFile; }
  public CharSequence getContent() { return myContent; }
  public void rename(Object requestor, String newName) { myName = newName; }

  @Override public FileType getFileType() { return myFileType != null ? myFileType : super.getFileType(); }
  public void setFileType(FileType fileType) { myFileType = fileType; }
  private Boolean myWritable;
  @Override public boolean isWritable() { return myWritable != null ? myWritable : super.isWritable(); }
  public void setWritable(boolean writable) { myWritable = writable; }
  @Override public String getName() { return myName; }
  @Override public String getPath() { return "/" + myName; }
  @Override public boolean isDirectory() { return false; }
  @Override public boolean isValid() { return true; }
  @Override public VirtualFile getParent() { return null; }
  @Override public VirtualFile[] getChildren() { return EMPTY_ARRAY; }
  @Override public byte[] contentsToByteArray() { return myContent.toString().getBytes(getCharset()); }
  @Override public long getTimeStamp() { return 0; }
  @Override public long getModificationStamp() { return myModStamp; }
  @Override public long getLength() { return contentsToByteArray().length; }

  @Override public String toString() { return "LightVirtualFile: " + getPresentableUrl(); }
}
