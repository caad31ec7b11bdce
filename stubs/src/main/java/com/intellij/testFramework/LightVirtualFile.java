// Stand-in for the host IDE's platform: a file held in memory.
package com.intellij.testFramework;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class LightVirtualFile extends VirtualFile {
  private static final VirtualFileSystem ourFileSystem = new VirtualFileSystem() {
    @Override public String getProtocol() { return "mock"; }
    @Override public VirtualFile findFileByPath(String path) { return null; }
  };

  private String myName;
  private FileType myFileType;
  private Language myLanguage;
  private CharSequence myContent;
  private long myModStamp;
  private boolean myValid = true;
  private boolean myWritable = true;
  private VirtualFile myOriginalFile;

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
  public void setLanguage(Language language) { myLanguage = language; }
  public CharSequence getContent() { return myContent; }
  public void setContent(Object requestor, CharSequence content, boolean fireEvent) { myContent = content; myModStamp++; }
  public void setFileType(FileType fileType) { myFileType = fileType; }
  public VirtualFile getOriginalFile() { return myOriginalFile; }
  public void setOriginalFile(VirtualFile originalFile) { myOriginalFile = originalFile; }
  public void setValid(boolean valid) { myValid = valid; }
  public void setWritable(boolean writable) { myWritable = writable; }
  public void rename(Object requestor, String newName) { myName = newName; }

  @Override public FileType getFileType() { return myFileType != null ? myFileType : super.getFileType(); }
  @Override public String getName() { return myName; }
  @Override public String getPath() { return "/" + myName; }
  @Override public VirtualFileSystem getFileSystem() { return ourFileSystem; }
  @Override public boolean isDirectory() { return false; }
  @Override public boolean isValid() { return myValid; }
  @Override public boolean isWritable() { return myWritable; }
  @Override public VirtualFile getParent() { return null; }
  @Override public VirtualFile[] getChildren() { return EMPTY_ARRAY; }
  @Override public byte[] contentsToByteArray() { return myContent.toString().getBytes(getCharset()); }
  @Override public long getTimeStamp() { return 0; }
  @Override public long getModificationStamp() { return myModStamp; }
  @Override public long getLength() { return contentsToByteArray().length; }

  @Override
  public OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) {
    return new ByteArrayOutputStream() {
      @Override
      public void close() { setContent(requestor, new String(toByteArray(), StandardCharsets.UTF_8), false); }
    };
  }

  @Override public String toString() { return "LightVirtualFile: " + getPresentableUrl(); }
}
