// Stand-in for JetBrains' ML API: only the members this project calls.
package com.jetbrains.mlapi.feature.preprocessor

import com.jetbrains.mlapi.feature.Feature
import com.jetbrains.mlapi.feature.FeatureDeclaration
import com.jetbrains.mlapi.feature.FeatureSet
import com.jetbrains.mlapi.feature.FeatureSignature

interface FeaturePreprocessor {
  fun deduceRequiredInput(requiredOutput: FeatureSet): FeatureSet
  fun preprocessFeatures(features: Collection<Feature>, requiredOutput: FeatureSet): Collection<Feature>
}

interface FeaturePreprocessorFactory {
  fun createFeaturePreprocessor(payload: ByteArray): FeaturePreprocessor
}

abstract class FeatureTransformer(private val input: Collection<FeatureDeclaration>) : FeaturePreprocessor {
  abstract val output: Collection<FeatureSignature>
  abstract fun transformFeature(feature: Feature, requiredOutput: FeatureSet): Collection<Feature>

  // Inputs stand under the names of the outputs.
  override fun deduceRequiredInput(requiredOutput: FeatureSet) = requiredOutput

  override fun preprocessFeatures(features: Collection<Feature>, requiredOutput: FeatureSet) = features.flatMap {
    if (FeatureSignature(it.name) in input) transformFeature(it, requiredOutput)
    else FeatureSet.selectOnlyFrom(listOf(it), requiredOutput)
  }
}
