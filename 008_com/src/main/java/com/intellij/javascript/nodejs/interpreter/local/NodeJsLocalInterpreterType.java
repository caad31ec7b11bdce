/*
 * Describes the local Node.js interpreter type, which is a singleton reached through getInstance.
 * It passes lookup, listing and saving of interpreters to NodeJsLocalInterpreterManager. Adding
 * and editing both go through a file chooser, which builds a new interpreter from the chosen path.
 * The type also publishes one reference, "node", meaning the interpreter resolved from PATH.
 */
package com.intellij.javascript.nodejs.interpreter.local;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterType;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeJsLocalInterpreterType extends NodeJsInterpreterType<NodeJsLocalInterpreter> {

  private static final NodeJsLocalInterpreterType INSTANCE = new NodeJsLocalInterpreterType();
  /**
   * Reference name for the PATH-resolved interpreter. It is the only ref returned by
   * getInterpreterRefs and the value the isNodeFromPathRef checks compare against.
   */
  private static final String NODE_FROM_PATH = "node";

  @NotNull
  public static NodeJsLocalInterpreterType getInstance() {
    return INSTANCE;
  }

  @Override
  @NotNull
  public String getName() {
    return "local";
  }

  @Override
  @Nullable
  public NodeJsLocalInterpreter findByReferenceName(@NotNull String referenceName) {
    return NodeJsLocalInterpreterManager.getInstance().findByReferenceName(referenceName);
  }

  @NotNull
  @Override
  public List<NodeJsInterpreterRef> getInterpreterRefs() {
    // Only the PATH ref is listed here; concrete local interpreters are reached through
    // getInterpreters and findByReferenceName instead.
    return Collections.singletonList(createNodeFromPathRef());
  }

  @NotNull
  @Override
  public List<NodeJsLocalInterpreter> getInterpreters() {
    return NodeJsLocalInterpreterManager.getInstance().getInterpreters();
  }

  @Nullable
  @Override
  public NodeJsLocalInterpreter showAddDialog(@NotNull Project project) {
    return chooseInterpreter(project, null);
  }

  @Nullable
  @Override
  public NodeJsLocalInterpreter edit(@NotNull Project project, @NotNull NodeJsLocalInterpreter interpreter) {
    return chooseInterpreter(project, interpreter);
  }

  /**
   * A null interpreter means "add"; otherwise the chooser opens at the existing interpreter's
   * file. If that path no longer exists, findFileByPath gives null and the chooser starts with
   * nothing selected. Cancelling returns null, and a choice always produces a new object rather
   * than changing the one passed in.
   */
  @Nullable
  private static NodeJsLocalInterpreter chooseInterpreter(@NotNull Project project,
                                                          @Nullable NodeJsLocalInterpreter interpreter) {
    FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor()
      .withShowHiddenFiles(SystemInfo.isUnix);
    if (SystemInfo.isMac) {
      // On macOS the IDE's own chooser is used instead of the native dialog.
      descriptor.setForcedToUseIdeaFileChooser(true);
    }
    VirtualFile initial = null;
    if (interpreter != null) {
      initial = LocalFileSystem.getInstance().findFileByPath(interpreter.getInterpreterSystemIndependentPath());
    }
    VirtualFile file = FileChooser.chooseFile(descriptor, project, initial);
    if (file != null) {
      return new NodeJsLocalInterpreter(file.getPath());
    }
    return null;
  }

  @Override
  public void setInterpreters(@NotNull List<NodeJsLocalInterpreter> interpreters) {
    NodeJsLocalInterpreterManager.getInstance().setInterpreters(interpreters);
  }

  public static NodeJsInterpreterRef createNodeFromPathRef() {
    return NodeJsInterpreterRef.create(NODE_FROM_PATH);
  }

  public static boolean isNodeFromPathRef(@NotNull NodeJsInterpreterRef interpreterRef) {
    return isNodeFromPathRef(interpreterRef.getReferenceName());
  }

  /**
   * Exact, case-sensitive match, so only the literal "node" counts as the PATH ref.
   */
  static boolean isNodeFromPathRef(@NotNull String referenceName) {
    return NODE_FROM_PATH.equals(referenceName);
  }
}
