/*
 * Loads a JSON ranking model that lists its required features and a chain of preprocessor
 * factories. It then passes command-line name=value features through that chain. Requirements are
 * worked out backwards, one set per stage, and features then flow forwards. The result is a line
 * of missing inputs, then the surviving features.
 */
import com.jetbrains.ai.completion.ranking.CompletionRankingModelPython
import com.jetbrains.mlapi.feature.Feature
import com.jetbrains.mlapi.feature.FeatureDeclaration
import com.jetbrains.mlapi.feature.FeatureSet
import com.jetbrains.mlapi.feature.FeatureSignature
import com.jetbrains.mlapi.feature.preprocessor.FeaturePreprocessorFactory
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

// The ML API host's part: runs `name=value` features through the Python ranking model's preprocessors.
fun runModel(args: Array<String>): List<String> {
  val model = CompletionRankingModelPython.getStream().use { Json.parseToJsonElement(it.reader().readText()).jsonObject }
  val required = FeatureSet.of(model.getValue("features").jsonArray.map { FeatureSignature(it.jsonPrimitive.content) }.toSet())
  // Each key is a factory class name, built by reflection through its no-arg constructor; its
  // value, re-serialised to JSON, becomes the payload.
  val preprocessors = model.getValue("preprocessors").jsonObject.map { (factory, payload) ->
    (Class.forName(factory).getConstructor().newInstance() as FeaturePreprocessorFactory)
      .createFeaturePreprocessor(payload.toString().toByteArray())
  }
  // Splits at the first '=' only, so "a=b=c" gives name a with value "b=c"; an argument without
  // '=' makes the destructuring throw.
  var features: Collection<Feature> = args.map { it.split("=", limit = 2).let { (n, v) -> FeatureDeclaration.string(n).with(v) } }
  // For stages A then B, the fold yields [required, B-in, A-in], which reverses to [A-in, B-in,
  // required], so outputs[i+1] is what stage i must produce.
  val outputs = preprocessors.asReversed().runningFold(required) { output, p -> p.deduceRequiredInput(output) }.asReversed()
  val missing = outputs[0]
    .selectMissingSignatures(features.map { FeatureSignature(it.name) })
  for ((p, output) in preprocessors.zip(outputs.drop(1))) features = p.preprocessFeatures(features, output)
  return listOf("missing: " + missing.joinToString { it.name }) + features.map { "${it.name}=${it.asStringFeature.stringValue}" }
}

fun main(args: Array<String>) = runModel(args).forEach(::println)
