package com.intellij.sql.psi;

import com.intellij.database.model.DataType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type without columns: a category and a data type (and the element declaring it, if any).
 */
public class SqlPrimitiveType extends SqlType {
  private final Category myCategory;
  private final DataType myDataType;
  private final PsiElement myTypeElement;

  public SqlPrimitiveType(@NotNull Category category, @NotNull DataType dataType, @Nullable PsiElement typeElement) {
    myCategory = category;
    myDataType = dataType;
    myTypeElement = typeElement;
  }

  @Override
  public @NotNull Category getCategory() {
    return myCategory;
  }

  @Override
  public @NotNull DataType getDataType() {
    return myDataType;
  }

  @Override
  public @Nullable PsiElement getTypeElement() {
    return myTypeElement;
  }

  @Override
  public @Nullable String getTypeName() {
    // Null for DataType.UNKNOWN, so an unknown type has no written name.
    return myDataType == DataType.UNKNOWN ? null : myDataType.getSpecification();
  }

  @Override
  public @NotNull SqlType concretize(@Nullable Category category) {
    // Returns this when the category is null or unchanged; otherwise a copy with the new category,
    // keeping the data type and element.
    return category == null || category == myCategory ? this : new SqlPrimitiveType(category, myDataType, myTypeElement);
  }
}
