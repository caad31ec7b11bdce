package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropKey
import com.intellij.database.dialects.hivebase.model.HiveBaseKey

/**
 * "alter table t drop constraint k".
 */
class HiveDropKey(context: ScriptingContext, element: HiveBaseKey) : DropKey<HiveBaseKey>(context, element)
