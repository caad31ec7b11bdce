package com.intellij.database.dataSource;

import com.intellij.database.view.ui.DatabaseConfigEditor;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.fields.ExtendableTextField;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The "Name:" field of a data source page. Until the user types a name, the page may put one made from the connection
 * parameters into it (a generated name).
 */
public class DatabaseNameComponent {
  private final AbstractDataSourceConfigurable<?, ?> myConfigurable;
  private final DatabaseConfigEditor myController;
  private final JPanel myPanel = new JPanel(new BorderLayout(5, 0));
  private final ExtendableTextField myNameField = new ExtendableTextField();
  private final DatabaseNameColorExtension myColorExtension;
  private String myResetName;
  private String myGeneratedName;

  /** With colour, the field has the icon choosing the data source's colour. */
  public DatabaseNameComponent(@NotNull AbstractDataSourceConfigurable<?, ?> configurable, @NotNull DatabaseConfigEditor controller,
                               boolean withColor) {
    myConfigurable = configurable;
    myController = controller;
    // Without colour, the extension is null, and every later use of it is skipped.
    myColorExtension = withColor ? new DatabaseNameColorExtension(this) : null;
    if (myColorExtension != null) myNameField.addExtension(myColorExtension);
    JBLabel label = new JBLabel("Name:");
    label.setLabelFor(myNameField);
    myPanel.add(label, BorderLayout.WEST);
    myPanel.add(myNameField, BorderLayout.CENTER);
  }

  @NotNull
  public JComponent getComponent() {
    return myPanel;
  }

  @NotNull
  public AbstractDataSourceConfigurable<?, ?> getConfigurable() {
    return myConfigurable;
  }

  @NotNull
  public ExtendableTextField getNameField() {
    return myNameField;
  }

  @NotNull
  public JComponent getPreferredFocusedComponent() {
    return myNameField;
  }

  @NotNull
  public String getNameValue() {
    // Trimmed, so surrounding spaces are never saved and never count as a change.
    return StringUtil.notNullize(myNameField.getText()).trim();
  }

  /** Puts a name made from the connection parameters into the field unless the user typed one. */
  public void setGeneratedName(@NotNull String name) {
    String current = getNameValue();
    // Replaced only while the field is empty or still holds the last generated name, so a name the
    // user typed survives.
    if (current.isEmpty() || current.equals(myGeneratedName)) {
      myNameField.setText(name);
    }
    // Remembered even when not put in, so a field the user later clears takes the next generated
    // name.
    myGeneratedName = name;
  }

  /** Shows the data source's name; without one, the generator makes one from the connection parameters. */
  public void reset(@NotNull AbstractDataSource dataSource, @Nullable Runnable nameGenerator) {
    myResetName = dataSource.getName();
    // Forgotten first, so a name generated for the previous data source can't match what is shown
    // now.
    myGeneratedName = null;
    myNameField.setText(myResetName);
    // Runs after the field is set, and only when the data source has no name.
    if (StringUtil.isEmpty(myResetName) && nameGenerator != null) nameGenerator.run();
    if (myColorExtension != null) myColorExtension.reset(dataSource);
  }

  public void save(@NotNull AbstractDataSource dataSource) {
    dataSource.setName(getNameValue());
  }

  /** The applied name is the one the field is compared with from now on. */
  public void apply(@NotNull AbstractDataSource dataSource) {
    myResetName = dataSource.getName();
    if (myColorExtension != null) myColorExtension.apply(dataSource);
  }

  public boolean isModified() {
    // A null reset name compares as empty. A colour change alone also counts as a modification.
    return !Comparing.equal(StringUtil.notNullize(myResetName), getNameValue()) || myColorExtension != null && myColorExtension.isModified();
  }
}
