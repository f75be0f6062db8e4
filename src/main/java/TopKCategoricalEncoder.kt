/*
 * Keeps a string feature's value when it is in that feature's allowed set, and otherwise emits
 * OTHER. The nested factory reads the allowed sets from a JSON payload's categorical_features
 * object and builds the encoder. The encoder's inputs and outputs are the same string-typed names.
 */
import com.jetbrains.mlapi.feature.Feature
import com.jetbrains.mlapi.feature.FeatureDeclaration
import com.jetbrains.mlapi.feature.FeatureSet
import com.jetbrains.mlapi.feature.FeatureSignature
import com.jetbrains.mlapi.feature.preprocessor.FeaturePreprocessor
import com.jetbrains.mlapi.feature.preprocessor.FeaturePreprocessorFactory
import com.jetbrains.mlapi.feature.preprocessor.FeatureTransformer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromStream
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class TopKCategoricalEncoder(private val categoricalFeatures: Map<String, Set<String>>) : FeatureTransformer(categoricalFeatures.keys.map { FeatureDeclaration.string(it) }) {
    class TopKCategoricalEncoderFactory : FeaturePreprocessorFactory {
        override fun createFeaturePreprocessor(payload: ByteArray): FeaturePreprocessor {
            val json = payload.inputStream().use { Json.decodeFromStream<JsonObject>(it) }
            // A missing key fails with a NullPointerException. Each array element's text becomes a
            // category, and the set merges duplicates.
            val categoricalFeatures = json["categorical_features"]!!.jsonObject
                .mapValues { it.value.jsonArray.map { it.jsonPrimitive.content }.toSet() }
            return TopKCategoricalEncoder(categoricalFeatures)
        }
    }

    override val output: Collection<FeatureSignature> = categoricalFeatures.keys.map { FeatureDeclaration.string(it) }

    override fun transformFeature(feature: Feature, requiredOutput: FeatureSet): Collection<Feature> {
        val featureName = feature.name
        val outputSignature = FeatureDeclaration.string(featureName)
        // Returns nothing when the caller does not need this output, before any category lookup.
        if (!requiredOutput.contains(outputSignature)) {
            return emptyList()
        }

        val featureValues = categoricalFeatures[featureName] ?: return emptyList()
        // Trimming lets " red " match category "red". The match is still case-sensitive, so "Red"
        // would become OTHER.
        val value = feature.asStringFeature.stringValue.trim()
        // Values outside the known categories collapse into a single "OTHER" bucket
        return listOf(FeatureDeclaration.string(featureName).with(if (value in featureValues) value else "OTHER"))
    }
}
