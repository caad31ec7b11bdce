package com.intellij.javascript.nodejs.interpreter;

import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType;
import com.intellij.javascript.nodejs.interpreter.remote.NodeJsRemoteInterpreterType;
import com.intellij.javascript.nodejs.interpreter.wsl.WslNodeInterpreterType;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.Ref;
import com.intellij.util.Consumer;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The "Node.js Interpreters" dialog: the interpreters of each available type (found on PATH and in version managers, and
 * those added), where interpreters are added and removed; OK keeps the lists (each type stores its own) and gives the
 * selected one.
 */
public class NodeJsInterpretersDialog extends DialogWrapper {
  private final Project myProject;
  private final boolean myDefaultProjectInterpreter;
  private final boolean myWithRemote;
  private final DefaultListModel<NodeJsInterpreter> myModel = new DefaultListModel<>();
  private final JList<NodeJsInterpreter> myList = new JList<>(myModel);

  public NodeJsInterpretersDialog(@NotNull Project project, boolean defaultProjectInterpreter, boolean withRemote) {
    super(project);
    myProject = project;
    myDefaultProjectInterpreter = defaultProjectInterpreter;
    myWithRemote = withRemote;
    setTitle("Node.js Interpreters");
    // The list starts in the getTypes order: local first, then WSL, then remote.
    for (NodeJsInterpreterType<?> type : getTypes(withRemote)) {
      for (NodeJsInterpreter interpreter : type.getInterpreters()) {
        myModel.addElement(interpreter);
      }
    }
    // init() builds the panel through createCenterPanel, so it runs after every field that panel
    // uses is set.
    init();
  }

  public boolean isDefaultProjectInterpreter() {
    return myDefaultProjectInterpreter;
  }

  @NotNull
  static List<NodeJsInterpreterType<?>> getTypes(boolean withRemote) {
    List<NodeJsInterpreterType<?>> result = new ArrayList<>();
    result.add(NodeJsLocalInterpreterType.getInstance());
    if (WslNodeInterpreterType.getInstance().isAvailable()) result.add(WslNodeInterpreterType.getInstance());
    if (withRemote && NodeJsRemoteInterpreterType.getInstance().isAvailable()) result.add(NodeJsRemoteInterpreterType.getInstance());
    return result;
  }

  @NotNull
  public List<NodeJsInterpreter> getInterpreters() {
    List<NodeJsInterpreter> result = new ArrayList<>();
    for (int i = 0; i < myModel.size(); i++) result.add(myModel.get(i));
    return result;
  }

  /** Adds an interpreter as the add popup does (no second copy), and selects it. */
  public void addInterpreter(@NotNull NodeJsInterpreter interpreter) {
    // contains goes by equals (class and reference name), so adding a path already listed only
    // selects the existing entry.
    if (!myModel.contains(interpreter)) myModel.addElement(interpreter);
    myList.setSelectedValue(interpreter, true);
  }

  public void removeSelectedInterpreter() {
    int index = myList.getSelectedIndex();
    // With nothing selected the index is -1 and nothing is removed.
    if (index >= 0) myModel.remove(index);
  }

  public void select(@Nullable NodeJsInterpreter interpreter) {
    myList.setSelectedValue(interpreter, true);
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(myList), BorderLayout.CENTER);
    JPanel buttons = new JPanel();
    JButton add = new JButton("Add...");
    // The popup's consumer takes Object; the cast holds because it only ever passes what
    // showAddDialog returned.
    add.addActionListener(e -> createAddPopup(myProject, myWithRemote, DataContext.EMPTY_CONTEXT,
                                              item -> addInterpreter((NodeJsInterpreter)item)).showUnderneathOf(add));
    JButton remove = new JButton("Remove");
    remove.addActionListener(e -> removeSelectedInterpreter());
    buttons.add(add);
    buttons.add(remove);
    panel.add(buttons, BorderLayout.SOUTH);
    return panel;
  }

  /**
   * Shows the dialog with the interpreter of the ref selected; on OK each type keeps its interpreters of the list and the
   * result holds the selected one (null for none); null when cancelled.
   */
  @Nullable
  public Ref<NodeJsInterpreterRef> showAndGetSelected(@Nullable NodeJsInterpreterRef selected) {
    // A null ref, or one that resolves to nothing, clears the selection.
    select(selected != null ? selected.resolve(myProject) : null);
    // On cancel apply is skipped, so every type keeps the list it had.
    if (!showAndGet()) {
      return null;
    }
    apply();
    NodeJsInterpreter interpreter = myList.getSelectedValue();
    // A ref holding null means OK with nothing selected; a null result means cancelled.
    return Ref.create(interpreter != null ? interpreter.toRef() : null);
  }

  /**
   * Raw types, because setInterpreters takes a list of the type's own interpreter class.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void apply() {
    Map<NodeJsInterpreterType, List<NodeJsInterpreter>> byType = new LinkedHashMap<>();
    // Every listed type gets an entry, even an empty one, so removing a type's last interpreter
    // clears its stored list.
    for (NodeJsInterpreterType<?> type : getTypes(myWithRemote)) byType.put(type, new ArrayList<>());
    for (NodeJsInterpreter interpreter : getInterpreters()) {
      // An interpreter whose type is not in getTypes still gets an entry and is written back to
      // its own type. The LinkedHashMap keeps the getTypes order.
      byType.computeIfAbsent(interpreter.getType(), t -> new ArrayList<>()).add(interpreter);
    }
    for (Map.Entry<NodeJsInterpreterType, List<NodeJsInterpreter>> entry : byType.entrySet()) {
      entry.getKey().setInterpreters(entry.getValue());
    }
  }

  /** The popup choosing how to add an interpreter (one entry per available type); the added one goes to the consumer. */
  @NotNull
  public static JBPopup createAddPopup(@NotNull Project project, boolean withRemote, @NotNull DataContext dataContext,
                                       @NotNull Consumer<Object> consumer) {
    List<NodeJsInterpreterType<?>> types = getTypes(withRemote);
    return JBPopupFactory.getInstance().createListPopup(new BaseListPopupStep<NodeJsInterpreterType<?>>("Add Node.js Interpreter", types) {
      @Override
      public String getTextFor(NodeJsInterpreterType<?> value) {
        return "Add " + value.getName() + "...";
      }

      @Override
      public PopupStep onChosen(NodeJsInterpreterType<?> selectedValue, boolean finalChoice) {
        // doFinalStep closes the popup first, then runs the add dialog.
        return doFinalStep(() -> {
          NodeJsInterpreter interpreter = selectedValue.showAddDialog(project);
          // A cancelled add dialog returns null and nothing reaches the consumer.
          if (interpreter != null) consumer.consume(interpreter);
        });
      }
    });
  }
}
