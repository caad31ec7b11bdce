/*
 * Draws interpreter refs as list or combobox cells using one reused panel. A stretching name
 * component sits on the left and a small-font version component on the right, aligned on their
 * baselines. Each call clears and refills both components, resolves the ref against the project,
 * and validates local or WSL interpreters whose cached version Ref holds null. Invalid entries are
 * shown in error attributes with the validation message as tooltip. When no version is cached, the
 * version is fetched asynchronously, and on success the matching row or selected combobox item is
 * repainted on the event thread.
 */
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField.NodeJsInterpreterComboBoxModel;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType;
import com.intellij.javascript.nodejs.interpreter.wsl.WslNodeInterpreter;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.text.SemVer;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.ui.SimpleTextAttributes.ERROR_ATTRIBUTES;
import static com.intellij.ui.SimpleTextAttributes.GRAY_ATTRIBUTES;
import static com.intellij.ui.SimpleTextAttributes.REGULAR_ATTRIBUTES;

public class NodeJsInterpreterRenderer implements ListCellRenderer<NodeJsInterpreterRef> {
  private static final Logger LOG = Logger.getInstance(NodeJsInterpreterRenderer.class);

  private static final String NO_INTERPRETER_TEXT = "No interpreter";

  /**
   * These components and the panel are shared by every cell this renderer draws, so every call
   * must reset their contents, colors and tooltip.
   */
  private final SimpleColoredComponent myNameComp = new SimpleColoredComponent();
  private final SimpleColoredComponent myVersionComp = new SimpleColoredComponent();
  private final JPanel myPanel = new JPanel(new GridBagLayout());
  private final Project myProject;

  public NodeJsInterpreterRenderer(@NotNull Project project, boolean compact) {
    myProject = project;
    myNameComp.setOpaque(false);
    myVersionComp.setOpaque(false);
    // Compact mode uses no vertical padding and 1px horizontal padding; otherwise 2px vertical
    // padding plus the list's standard horizontal cell padding.
    JBInsets insets = compact ? new JBInsets(0, 1, 0, 1) :
      new JBInsets(2, UIUtil.getListCellHPadding(), 2, UIUtil.getListCellHPadding());

    myPanel.setBorder(IdeBorderFactory.createEmptyBorder(insets));
    myNameComp.setIpad(JBUI.emptyInsets());
    // The 10px left pad separates the version text from the name.
    myVersionComp.setIpad(JBUI.insets(0, 10, 0, 0));
    if (compact) {
      adjustBorderHeight(myNameComp);
      myVersionComp.setMyBorder(null);
    }

    JPanel nameContainer = wrapInLeftRightJustifyingContainer(myNameComp);
    // Weight 1.0 with HORIZONTAL fill gives the name column all spare width, while the version
    // column keeps its natural size; both use BASELINE so the texts line up.
    myPanel.add(nameContainer, new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.BASELINE, GridBagConstraints.HORIZONTAL, 
                                                      JBUI.emptyInsets(), 0, 0));
    myPanel.add(myVersionComp, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.BASELINE, GridBagConstraints.NONE,
                                                      JBUI.emptyInsets(), 0, 0));
  }

  public static void adjustBorderHeight(@NotNull SimpleColoredComponent component) {
    component.setMyBorder(new EmptyBorder(1, 0, 1, 0));
  }

  @NotNull
  private static JPanel wrapInLeftRightJustifyingContainer(@NotNull SimpleColoredComponent component) {
    // The baseline is delegated to the wrapped component because GridBagLayout's BASELINE anchor
    // needs the container to report one.
    JPanel container = new JPanel(new LeftRightJustifyingLayoutManager()) {
      @Override
      public int getBaseline(int width, int height) {
        return component.getBaseline(width, height);
      }
    };
    container.setBorder(JBUI.Borders.empty());
    container.setOpaque(false);
    container.add(component);
    return container;
  }

  @Override
  public Component getListCellRendererComponent(JList<? extends NodeJsInterpreterRef> list,
                                                NodeJsInterpreterRef value,
                                                int index,
                                                boolean isSelected,
                                                boolean cellHasFocus) {
    // Clearing is required because append adds to existing text, which would otherwise carry over
    // from the previous cell.
    myNameComp.clear();
    myVersionComp.clear();

    Font baseFont = list.getFont();
    myNameComp.setFont(baseFont);
    myVersionComp.setFont(UIUtil.getFont(UIUtil.FontSize.SMALL, baseFont));

    // UIUtil.setEnabled is applied recursively to the children, so it runs only when the enabled
    // state actually differs.
    if (myPanel.isEnabled() != list.isEnabled()) {
      UIUtil.setEnabled(myPanel, list.isEnabled(), true);
    }

    // A null value yields the already-cleared empty panel without setting colors.
    if (value == null) {
      // for comboboxes
      return myPanel;
    }
    myPanel.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
    Color foreground = isSelected ? list.getSelectionForeground() : list.getForeground();

    myNameComp.setForeground(foreground);
    myVersionComp.setForeground(foreground);

    customize(list, value, index, isSelected);
    return myPanel;
  }

  private void customize(@NotNull JList<? extends NodeJsInterpreterRef> list, @NotNull NodeJsInterpreterRef interpreterRef, int index, boolean isSelected) {
    // The no-interpreter marker shows only red text and skips resolving, validation and the
    // version lookup.
    if (interpreterRef.equals(NodeJsInterpreterField.NO_INTERPRETER_REF)) {
      myNameComp.append(NO_INTERPRETER_TEXT, ERROR_ATTRIBUTES);
      return;
    }

    NodeJsInterpreter interpreter = interpreterRef.resolve(myProject);
    // A null versionRef means no cached result, which leads to the fetch branch at the end. A Ref
    // holding null makes local and WSL interpreters be validated for an error message.
    Ref<SemVer> versionRef = interpreter != null ? interpreter.getCachedVersion() : null;

    String errorMessage = null;
    if (versionRef != null && versionRef.isNull() &&
        (interpreter instanceof NodeJsLocalInterpreter || interpreter instanceof WslNodeInterpreter)) {
      errorMessage = interpreter.validate(null);
    }

    // Passing a null message clears any tooltip left over from a previously rendered cell.
    myPanel.setToolTipText(errorMessage);

    boolean valid = interpreter != null && errorMessage == null;

    // A constant ref shows only the interpreter's name. An alias shows the ref name followed by
    // two spaces and its resolve text: gray, regular when selected, and red when invalid.
    if (interpreterRef.isConstantRef()) {
      if (interpreter != null) {
        myNameComp.append(interpreter.getPresentableName(), valid ? REGULAR_ATTRIBUTES : ERROR_ATTRIBUTES);
      }
      else {
        myNameComp.append(interpreterRef.getReferenceName() + " (not found)", ERROR_ATTRIBUTES);
      }
    }
    else {
      myNameComp.append(getPresentableRefName(interpreterRef));
      String text = getPresentableResolveText(interpreterRef, interpreter);
      myNameComp.append("  " + text, !valid ? ERROR_ATTRIBUTES : isSelected ? REGULAR_ATTRIBUTES : GRAY_ATTRIBUTES);
    }

    if (versionRef != null) {
      SemVer version = versionRef.get();
      if (version != null) {
        addVersion(version, isSelected);
      }
    }
    else if (interpreter != null) {
      // The modality is captured now so the later repaint can run even while a modal dialog
      // showing this list is open.
      ModalityState modalityState = ModalityState.current();
      // When the fetch reports a version, invokeLater moves the repaint to the event thread; a
      // null result triggers no repaint.
      interpreter.fetchVersion(version -> {
        if (version != null) {
          ApplicationManager.getApplication()
            .invokeLater(() -> scheduleRepaint(list, interpreterRef, index), modalityState);
        }
      });
    }
  }

  @NotNull
  private String getPresentableResolveText(@NotNull NodeJsInterpreterRef interpreterRef, @Nullable NodeJsInterpreter interpreter) {
    if (interpreterRef.isProjectRef()) {
      NodeJsInterpreterRef projectValueRef = NodeJsInterpreterManager.getInstance(myProject).getInterpreterRef();
      // If the project's configured ref is an alias, it is shown with its resolution in
      // parentheses, e.g. "node (No executable found in $PATH)"; a constant project ref falls
      // through to the plain text.
      if (!projectValueRef.isConstantRef()) {
        return projectValueRef.getReferenceName() + " (" + getNonProjectRefPresentableResolveText(projectValueRef, interpreter) + ")";
      }
    }
    return getNonProjectRefPresentableResolveText(interpreterRef, interpreter);
  }

  @NotNull
  private static String getNonProjectRefPresentableResolveText(@NotNull NodeJsInterpreterRef ref,
                                                               @Nullable NodeJsInterpreter interpreter) {
    if (interpreter != null) {
      return interpreter.getPresentableName();
    }
    // there is no installed interpreter for this ref
    if (NodeJsLocalInterpreterType.isNodeFromPathRef(ref)) {
      return "No executable found in " + (SystemInfo.isWindows ? "%PATH%" : "$PATH");
    }
    return NO_INTERPRETER_TEXT;
  }

  private static void scheduleRepaint(@NotNull JList<? extends NodeJsInterpreterRef> list, @NotNull NodeJsInterpreterRef interpreterRef, int index) {
    // A list that is not visible is not repainted.
    if (!list.isVisible()) {
      return;
    }
    ListModel listModel = list.getModel();
    // Index -1 is the combobox's own display of the selected value, not a list row, so the repaint
    // is delegated to the combobox model.
    if (index == -1) {
      if (listModel instanceof NodeJsInterpreterComboBoxModel) {
        ((NodeJsInterpreterComboBoxModel)listModel).repaintSelectedElementIfMatches(interpreterRef);
      }
      else {
        LOG.warn("Expected ListModel class: " + NodeJsInterpreterComboBoxModel.class + ", actual: " + listModel.getClass());
      }
    }
    else if (0 <= index && index < listModel.getSize()) {
      Object value = listModel.getElementAt(index);
      // The identity check repaints only if the row still holds the same ref object, since rows
      // may have changed while the version was fetched.
      if (value == interpreterRef) {
        list.repaint(list.getCellBounds(index, index));
      }
    }
  }

  private void addVersion(@NotNull SemVer version, boolean isSelected) {
    SimpleTextAttributes attrs = isSelected ? REGULAR_ATTRIBUTES : GRAY_ATTRIBUTES;
    myVersionComp.append(version.getRawVersion(), attrs);
  }

  @NotNull
  private static String getPresentableRefName(@NotNull NodeJsInterpreterRef interpreterRef) {
    if (interpreterRef.isProjectRef()) {
      return "Project";
    }
    if (NodeJsLocalInterpreterType.isNodeFromPathRef(interpreterRef)) {
      return "node";
    }
    return interpreterRef.getReferenceName();
  }
}
