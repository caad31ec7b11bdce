package com.intellij.javascript.nodejs.util;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.awt.BorderLayout;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An editable combo box of the packages a descriptor names (the ones installed for the interpreter the field of the
 * interpreter chooses, or the path typed in): a run configuration's grunt-cli, gulp, npm or yarn package.
 */
public class NodePackageField extends JPanel {
  private final Project myProject;
  private final NodePackageDescriptor myDescriptor;
  private final Supplier<NodeJsInterpreter> myInterpreterSupplier;
  private final Supplier<VirtualFile> myContextFileSupplier;
  private final NodePackageRefResolver myResolver;
  private final ComboBox<String> myComboBox = new ComboBox<>();
  /**
   * Copy-on-write, so a listener added while the item listener is iterating cannot disturb that
   * loop.
   */
  private final List<Consumer<NodePackageRef>> myListeners = ContainerUtil.createLockFreeCopyOnWriteList();

  public NodePackageField(@NotNull NodeJsInterpreterField interpreterField,
                          @NotNull NodePackageDescriptor descriptor,
                          @Nullable Supplier<VirtualFile> contextFileSupplier) {
    this(interpreterField, descriptor, contextFileSupplier, null);
  }

  public NodePackageField(@NotNull NodeJsInterpreterField interpreterField,
                          @NotNull NodePackageDescriptor descriptor,
                          @Nullable Supplier<VirtualFile> contextFileSupplier,
                          @Nullable NodePackageRefResolver resolver) {
    this(interpreterField.getProject(), descriptor, interpreterField::getInterpreter, contextFileSupplier, resolver);
  }

  public NodePackageField(@NotNull Project project, @NotNull List<String> packageNames, @NotNull Supplier<NodeJsInterpreter> interpreterSupplier) {
    this(project, new NodePackageDescriptor(packageNames), interpreterSupplier, null, null);
  }

  private NodePackageField(@NotNull Project project,
                           @NotNull NodePackageDescriptor descriptor,
                           @NotNull Supplier<NodeJsInterpreter> interpreterSupplier,
                           @Nullable Supplier<VirtualFile> contextFileSupplier,
                           @Nullable NodePackageRefResolver resolver) {
    super(new BorderLayout());
    myProject = project;
    myDescriptor = descriptor;
    myInterpreterSupplier = interpreterSupplier;
    myContextFileSupplier = contextFileSupplier;
    myResolver = resolver;
    myComboBox.setEditable(true);
    add(myComboBox, BorderLayout.CENTER);
    // Swing fires an item event for deselection and one for selection, so listeners may run twice
    // for a single change. The selected ref is recomputed from the text each time.
    myComboBox.addItemListener(e -> {
      NodePackageRef ref = getSelectedRef();
      for (Consumer<NodePackageRef> listener : myListeners) listener.accept(ref);
    });
  }

  /** The packages found for the interpreter (offered in the list). */
  @NotNull
  public List<NodePackageRef> listAvailableRefs() {
    VirtualFile context = myContextFileSupplier != null ? myContextFileSupplier.get() : null;
    return myDescriptor.listPackageRefs(myProject, myInterpreterSupplier.get(), context);
  }

  @NotNull
  public NodePackageRef getSelectedRef() {
    return myDescriptor.createPackageRef(getText());
  }

  public void setSelectedRef(@NotNull NodePackageRef ref) {
    NodePackage constant = ref.getConstantPackage();
    // A constant is shown as a system-dependent path; a reference is shown by its name.
    setText(constant != null ? constant.getSystemDependentPath() : ref.getIdentifier());
  }

  /** The selected package (a reference by name resolves through the resolver given, else to the package of that path). */
  @NotNull
  public NodePackage getSelected() {
    NodePackageRef ref = getSelectedRef();
    NodePackage constant = ref.getConstantPackage();
    // Without a resolver, a reference by name is never resolved, and the result below is the empty
    // package.
    if (constant == null && myResolver != null) {
      constant = myResolver.resolve(ref, myInterpreterSupplier.get());
    }
    // Never null: the empty-path package (isEmptyPath() true) stands for "nothing selected".
    return constant != null ? constant : myDescriptor.createPackage("");
  }

  public void setSelected(@NotNull NodePackage nodePackage) {
    setSelectedRef(NodePackageRef.create(nodePackage));
  }

  public void addSelectionListener(@NotNull Consumer<NodePackage> listener) {
    // The wrapper resolves on every event, so the listener gets the package as it resolves at that
    // moment.
    myListeners.add(ref -> listener.accept(getSelected()));
  }

  public void addPackageRefSelectionListener(@NotNull Consumer<NodePackageRef> listener) {
    myListeners.add(listener);
  }

  public void setPreferredWidthToFitText() {
    JTextField editor = (JTextField)myComboBox.getEditor().getEditorComponent();
    // Adds 40 px of slack to the text width. The prototype is set only when this exceeds the
    // current preferred width, so the combo box only ever grows.
    int width = editor.getFontMetrics(editor.getFont()).stringWidth(getText()) + 40;
    if (width > myComboBox.getPreferredSize().width) myComboBox.setPrototypeDisplayValue(getText());
  }

  @NotNull
  private String getText() {
    Object item = myComboBox.getEditor().getItem();
    // Trimmed, so surrounding spaces typed by the user never reach the ref. A null editor item
    // reads as "".
    return item != null ? item.toString().trim() : "";
  }

  private void setText(@NotNull String text) {
    // Also sets the editor item, so the editor shows exactly this text at once. Selecting fires
    // the item listeners, so setText notifies the selection listeners too.
    myComboBox.setSelectedItem(text);
    myComboBox.getEditor().setItem(text);
  }
}
