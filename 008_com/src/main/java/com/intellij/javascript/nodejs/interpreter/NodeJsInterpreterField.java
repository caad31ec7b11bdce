/*
 * A combo box with a browse button for choosing a Node.js interpreter reference. The model holds
 * refs, and its item list is rebuilt lazily just before the drop-down opens, always ending with an
 * "Add..." sentinel. Picking the sentinel restores the previous selection and opens an add popup;
 * picking any other ref resolves it and notifies the registered change listeners. The browse
 * button opens the full interpreters dialog and then schedules another list rebuild.
 * KeyEventAwareComboBox records when a key event is being processed and can suppress selection
 * events while items are replaced.
 */
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.ide.DataManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.util.Ref;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.JBColor;
import com.intellij.ui.PopupMenuListenerAdapter;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.SwingHelper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Objects;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.event.PopupMenuEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeJsInterpreterField extends ComponentWithBrowseButton<ComboBox> {

  private static final Logger LOG = Logger.getInstance(NodeJsInterpreterField.class);
  /**
   * Sentinel appended as the last drop-down item; it is compared by identity and is never kept as
   * the selection.
   */
  private static final NodeJsInterpreterRef ADD_INTERPRETER = NodeJsInterpreterRef.create("#Add interpreter");
  /**
   * Empty ref used as the initial selection and as the fallback when nothing is selected.
   */
  static final NodeJsInterpreterRef NO_INTERPRETER_REF = NodeJsInterpreterRef.create("");

  private final Project myProject;
  private final KeyEventAwareComboBox myComboBox;
  private final NodeJsInterpreterComboBoxModel myModel;
  private final boolean myWithRemote;
  /**
   * Copy-on-write, so a listener can be added while notifications iterate.
   */
  private final List<NodeJsInterpreterChangeListener> myChangeListeners = ContainerUtil.createLockFreeCopyOnWriteList();

  /**
   * Last real selection: used to restore the combo box after "Add..." is picked and to skip
   * notifying when the same ref is chosen again.
   */
  private NodeJsInterpreterRef myLastSelectedItem = NO_INTERPRETER_REF;
  /**
   * Keeps at most one pending popup listener registered at a time.
   */
  private boolean myDropDownListUpdateRequested = false;

  public NodeJsInterpreterField(@NotNull Project project, boolean withRemote) {
    // The browse action is wired by the addActionListener call below, not through the constructor.
    super(new KeyEventAwareComboBox(), null);

    addActionListener(event -> showInterpretersDialog());
    myProject = project;
    myWithRemote = withRemote;
    myComboBox = (KeyEventAwareComboBox)getChildComponent();

    myModel = new NodeJsInterpreterComboBoxModel();
    myComboBox.setModel(myModel);

    myComboBox.setRenderer(new DelegatingListCellRenderer());
    myComboBox.setMinimumAndPreferredWidth(0);

    // The field starts with only the empty ref; the full list is loaded the first time the
    // drop-down opens.
    myModel.addElement(NO_INTERPRETER_REF);
    myModel.setSelectedItem(NO_INTERPRETER_REF);
    requestDropDownListUpdate();

    myComboBox.addItemListener(e -> {
      // Only SELECTED events are handled; a DESELECTED event accompanies each change and would
      // otherwise trigger a second call.
      if (e.getStateChange() == ItemEvent.SELECTED) {
        handleSelectedItemChange();
      }
    });
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  private void handleSelectedItemChange() {
    NodeJsInterpreterRef selectedItem = getInterpreterRef();
    if (selectedItem == ADD_INTERPRETER) {
      // Any nested selection event this triggers finds the ref equal to myLastSelectedItem and is
      // ignored.
      myComboBox.setSelectedItem(myLastSelectedItem);
      // While moving through items with the keyboard, landing on "Add..." only reverts the
      // selection and does not open the popup.
      if (!myComboBox.myKeyEventProcessing) {
        // the add popup is shown later, outside of the current selection handling
        ApplicationManager.getApplication().invokeLater(this::showPopup, ModalityState.current());
      }
    }
    else if (myLastSelectedItem != selectedItem) {
      myLastSelectedItem = selectedItem;
      // resolve may return null, so listeners can receive null when the ref does not resolve.
      NodeJsInterpreter interpreter = selectedItem.resolve(myProject);
      for (NodeJsInterpreterChangeListener listener : myChangeListeners) {
        listener.interpreterChanged(interpreter);
      }
    }
  }

  private void showPopup() {
    // Callback for a created interpreter: registers it with its type if it is not already listed,
    // selects it, and schedules a list rebuild so it appears in the drop-down.
    JBPopup addPopup = NodeJsInterpretersDialog.createAddPopup(myProject, myWithRemote, DataManager.getInstance().getDataContext(myComboBox), item -> {
      NodeJsInterpreter interpreter = (NodeJsInterpreter)item;
      NodeJsInterpreterType<NodeJsInterpreter> interpreterType = (NodeJsInterpreterType<NodeJsInterpreter>)interpreter.getType();
      List<NodeJsInterpreter> interpreters = ContainerUtil.newArrayList(interpreterType.getInterpreters());
      if (!interpreters.contains(interpreter)) {
        interpreters.add(interpreter);
        interpreterType.setInterpreters(interpreters);
      }
      // The resulting selection event runs handleSelectedItemChange, which notifies the listeners.
      setInterpreterRef(interpreter.toRef());
      requestDropDownListUpdate();
    });
    addPopup.showUnderneathOf(myComboBox);
  }

  public boolean isDefaultProjectInterpreterField() {
    return false;
  }

  @Deprecated
  public void setInterpreter(@Nullable NodeJsInterpreter interpreter) {
    setInterpreterRef(NodeJsInterpreterRef.create(interpreter));
  }

  public void setInterpreterRef(@NotNull NodeJsInterpreterRef interpreterRef) {
    // Takes effect only when isDefaultProjectInterpreterField returns true, which it never does in
    // this class.
    if (isDefaultProjectInterpreterField() && interpreterRef.isProjectRef()) {
      throw new IllegalStateException("Project default interpreter field cannot be set to '" + interpreterRef + "' value");
    }
    myModel.setSelectedItem(interpreterRef);
  }

  @NotNull
  public NodeJsInterpreterRef getInterpreterRef() {
    NodeJsInterpreterRef ref = (NodeJsInterpreterRef)myComboBox.getSelectedItem();
    // A missing selection is logged and replaced, so callers never receive null.
    if (ref == null) {
      LOG.warn("No interpreter ref");
      ref = NO_INTERPRETER_REF;
    }
    return ref;
  }

  @Nullable
  public NodeJsInterpreter getInterpreter() {
    return getInterpreterRef().resolve(myProject);
  }

  public void addChangeListener(@NotNull NodeJsInterpreterChangeListener listener) {
    myChangeListeners.add(listener);
  }

  private void showInterpretersDialog() {
    NodeJsInterpretersDialog dialog = new NodeJsInterpretersDialog(myProject, isDefaultProjectInterpreterField(), myWithRemote);
    // A null Ref skips all updates; a Ref holding null keeps the current selection but still
    // repaints it and schedules a rebuild.
    Ref<NodeJsInterpreterRef> interpreterRefRef = dialog.showAndGetSelected((NodeJsInterpreterRef)myModel.getSelectedItem());

    if (interpreterRefRef != null) {
      if (interpreterRefRef.get() != null) {
        setInterpreterRef(interpreterRefRef.get());
      }
      // Repaints the displayed value so that changes to the currently selected ref become visible.
      myModel.repaintSelectedElementIfMatches(getInterpreterRef());
      requestDropDownListUpdate();
    }
  }

  /**
   * The listener removes itself on the next popup opening, so each request causes exactly one
   * rebuild.
   */
  private void requestDropDownListUpdate() {
    if (!myDropDownListUpdateRequested) {
      myDropDownListUpdateRequested = true;
      myComboBox.addPopupMenuListener(new PopupMenuListenerAdapter() {
        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
          // The flag is cleared only after the rebuild, so requests made during updateDropDownList
          // are dropped.
          myComboBox.removePopupMenuListener(this);
          updateDropDownList();
          myDropDownListUpdateRequested = false;
        }
      });
    }
  }

  private void updateDropDownList() {
    NodeJsInterpreterRefList refList = NodeJsInterpreterRefList.create(myWithRemote);
    NodeJsInterpreterRef selectedInterpreterRef = getInterpreterRef();
    // Adds the current selection if it is absent, so the rebuilt items still contain it.
    refList.addIfMissing(selectedInterpreterRef);
    // Project refs are offered unless this is the default-project field.
    List<NodeJsInterpreterRef> references = refList.getAllAvailableAsRefs(!isDefaultProjectInterpreterField());
    // Selection events are suppressed while the items are replaced, so intermediate selections do
    // not reach the handler.
    myComboBox.doWithItemStateChangedEventsDisabled(() -> {
      SwingHelper.updateItems(myComboBox, references, null);
      myComboBox.addItem(ADD_INTERPRETER);
    });
    // If the rebuild lost the selection, it is restored and the handler is run so
    // myLastSelectedItem and the listeners stay in sync.
    if (!Objects.equals(myComboBox.getSelectedItem(), selectedInterpreterRef)) {
      LOG.warn("Actual selected item:" + myComboBox.getSelectedItem() + ", expected: " + selectedInterpreterRef );
      myComboBox.setSelectedItem(selectedInterpreterRef);
      handleSelectedItemChange();
    }
  }

  /**
   * Measures the width of the selected ref by lifting the constructor's zero width and using the
   * ref as the prototype. It then fixes that size on the outer component and restores both
   * settings.
   */
  public void setPreferredWidthToFitText() {
    Object item = myComboBox.getSelectedItem();
    if (item instanceof NodeJsInterpreterRef) {
      myComboBox.setMinimumAndPreferredWidth(-1);
      NodeJsInterpreterRef prevPrototype = myComboBox.getPrototypeDisplayValue();
      myComboBox.setPrototypeDisplayValue((NodeJsInterpreterRef)item);
      Dimension size = getPreferredSize();
      setPreferredSize(size);
      myComboBox.setMinimumAndPreferredWidth(0);
      myComboBox.setPrototypeDisplayValue(prevPrototype);
    }
  }

  static class NodeJsInterpreterComboBoxModel extends DefaultComboBoxModel<NodeJsInterpreterRef> {

    void repaintSelectedElementIfMatches(@NotNull NodeJsInterpreterRef expectedSelectedElement) {
      if (getSelectedItem() == expectedSelectedElement) {
        // Indices -1, -1 signal a change to the selected item, so the combo box repaints its
        // displayed value.
        fireContentsChanged(this, -1, -1);
      }
    }
  }

  /**
   * Chooses the renderer per value: the sentinel gets the "Add..." renderer, and every other ref
   * gets the interpreter renderer.
   */
  private class DelegatingListCellRenderer implements ListCellRenderer<NodeJsInterpreterRef> {

    private final AddInterpreterRenderer myAddInterpreterRenderer = new AddInterpreterRenderer();
    private final NodeJsInterpreterRenderer myInterpreterRenderer = new NodeJsInterpreterRenderer(NodeJsInterpreterField.this.myProject, true);

    @Override
    public Component getListCellRendererComponent(JList<? extends NodeJsInterpreterRef> list,
                                                  NodeJsInterpreterRef value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
      ListCellRenderer<NodeJsInterpreterRef> renderer = value == ADD_INTERPRETER ? myAddInterpreterRenderer : myInterpreterRenderer;
      // Greys out the list whenever the field is disabled.
      list.setEnabled(isEnabled());
      return renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
  }

  private static class AddInterpreterRenderer extends ColoredListCellRenderer<NodeJsInterpreterRef> {
    AddInterpreterRenderer() {
      setIpad(JBUI.insets(0, 2, 0, 0));
      NodeJsInterpreterRenderer.adjustBorderHeight(this);
    }

    @Override
    protected void customizeCellRenderer(@NotNull JList<? extends NodeJsInterpreterRef> list,
                                         NodeJsInterpreterRef value,
                                         int index,
                                         boolean selected,
                                         boolean hasFocus) {
      if (value == ADD_INTERPRETER) {
        append(" Add...", new SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, JBColor.darkGray));
      }
      else {
        // Only reached if the delegating renderer passes a value other than the sentinel; the
        // value is drawn in red.
        append("Unexpected value " + value, new SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, JBColor.RED));
      }
    }
  }

  private static class KeyEventAwareComboBox extends ComboBox<NodeJsInterpreterRef> {

    private boolean myKeyEventProcessing = false;
    private boolean myItemStateChangedEventsAllowed = true;

    @Override
    public void processKeyEvent(KeyEvent e) {
      // The flag is true only during super.processKeyEvent, which lets handleSelectedItemChange
      // tell keyboard selections from others.
      myKeyEventProcessing = true;
      super.processKeyEvent(e);
      myKeyEventProcessing = false;
    }

    @Override
    protected void selectedItemChanged() {
      // Skipping selectedItemChanged suppresses the item events it would fire, so the item
      // listener is not called.
      if (myItemStateChangedEventsAllowed) {
        super.selectedItemChanged();
      }
    }

    public void doWithItemStateChangedEventsDisabled(@NotNull Runnable runnable) {
      myItemStateChangedEventsAllowed = false;
      // finally re-enables the events even if the runnable throws.
      try {
        runnable.run();
      }
      finally {
        myItemStateChangedEventsAllowed = true;
      }
    }
  }
}
