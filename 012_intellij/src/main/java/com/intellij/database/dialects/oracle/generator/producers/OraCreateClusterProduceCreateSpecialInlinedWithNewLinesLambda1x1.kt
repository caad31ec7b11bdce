package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.ClusterType

/**
 * The cluster's kind: "single table" and "hashkeys n" for a hash cluster.
 */
internal class OraCreateClusterProduceCreateSpecialInlinedWithNewLinesLambda1x1(
  private val producer: OraCreateCluster,
  private val adapter: ScriptingContext.NewCodingAdapter,
) : () -> Unit {
  override fun invoke() {
    val cluster = producer.element
    // Other cluster types add nothing here.
    if (cluster.clusterType != ClusterType.HASH) return
    with(adapter) {
      // "single table" comes before hashkeys; a cardinality of 100 gives "hashkeys 100".
      if (cluster.isSingleTable) +"single table"
      +"hashkeys" + cluster.hashCardinality.toString()
    }
  }
}
