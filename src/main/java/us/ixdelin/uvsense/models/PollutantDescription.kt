/*
 * Assembles the localized content for three detail panels, UV index, BAQI and pollen, as
 * PollutantDescription objects, with one companion factory per panel. Each factory reads text
 * through UVPApp.appContext.languageContext, colors through UVPApp.appContext.getColor, and live
 * readings from the LocationData caches or DescriptionPollutantType.getCurrentValue. The result is
 * therefore a snapshot taken at call time and must be rebuilt to show newer data. The app context
 * must be ready before any factory runs, and a missing cached reading shows as "-" instead of
 * causing an error.
 */
package us.ixdelin.uvsense.models

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.extensions.capitalizeFirstLetterOfEachWord
import us.ixdelin.uvsense.extensions.threeDigitsOnly

/**
 * Holds one panel's content: a key string ("uvi", "baqi" or "pollen" in the factories below),
 * question and answer text, the displayed value, its unit split into two parts, an optional
 * learn-more section and optional color-coded bands. currentValue is the only var, so it can be
 * replaced after construction. In the factories, isLearnMorePresent is true exactly when learnMore
 * is non-null, and each panel sets at least one of learnMore or rangeInfoList.
 */
class PollutantDescription(
    val pollutantName: String,

    val mainQuestion: String,

    val mainAnswer: String,

    var currentValue:String,

    val unitPartOne: String,

    val unitPartTwo: String,

    val isLearnMorePresent: Boolean,

    val learnMore: PollutantLearnMore?,

    val rangeInfoList: List<PollutantRangeInfo>?){

    /**
     * The factories take no arguments and read shared global state, so two calls can return
     * different values if the caches changed in between.
     */
    companion object {

        /**
         * Builds the UV index panel with five color bands, no learn-more section and empty unit
         * parts.
         */
        fun getUVIndexDescription(): PollutantDescription {

            // Bands run from lowest to highest. The range strings are display text only and are
            // never parsed here. Labels are used exactly as the resources return them, while the
            // pollen bands pass theirs through capitalizeFirstLetterOfEachWord.
            val rangeInfoList = listOf(
                PollutantRangeInfo(
                    colorResource = UVPApp.appContext.getColor(R.color.colorGreen),
                    titleText = UVPApp.appContext.languageContext.getString(R.string.low),
                    range = "0.0 - 2.9"
                ),
                PollutantRangeInfo(
                    colorResource = UVPApp.appContext.getColor(R.color.amber),
                    titleText = UVPApp.appContext.languageContext.getString(R.string.moderate),
                    range = "3.0 - 5.9"
                ),
                PollutantRangeInfo(
                    colorResource = UVPApp.appContext.getColor(R.color.blaze_orange),
                    titleText = UVPApp.appContext.languageContext.getString(R.string.high),
                    range = "6.0 - 7.9"
                ),
                PollutantRangeInfo(
                    colorResource = UVPApp.appContext.getColor(R.color.crimson),
                    titleText = UVPApp.appContext.languageContext.getString(R.string.very_high),
                    range = "8.0 - 10.9"
                ),
                PollutantRangeInfo(
                    colorResource = UVPApp.appContext.getColor(R.color.fuchsia_blue),
                    titleText = UVPApp.appContext.languageContext.getString(R.string.extreme),
                    range = "11+"
                )
            )

            // The value comes from DescriptionPollutantType.getCurrentValue for UVI.
            // isLearnMorePresent is false to match the null learnMore.
            return PollutantDescription(
                "uvi",
                UVPApp.appContext.languageContext.getString(R.string.uv_index_main_question), UVPApp.appContext.languageContext.getString(R.string.uv_index_main_answer),
                DescriptionPollutantType.getCurrentValue(DescriptionPollutantType.UVI),
                "", "",
                false, null, rangeInfoList)
        }

        /**
         * Builds the BAQI panel with a six-item learn-more list and no range bands.
         */
        fun getBAQIDescription(): PollutantDescription {
            // The items are, in order, CO, NO2, SO2, PM10, PM2.5 and O3. Each value is read from
            // LocationData.cachedPollutants and formatted with threeDigitsOnly, and every item
            // shows "-" when that cache is null. Every item passes 0 as its first argument, where
            // the pollen items pass drawable ids. Particulates split their unit into "ug/m" and
            // "3", while the gases use "ppb" with an empty second part. Each item ends with true
            // and its own float constant, where the pollen items pass false and null.
            val learnMore = PollutantLearnMore(
                UVPApp.appContext.languageContext.getString(R.string.baqi_learn_more_open),UVPApp.appContext.languageContext.getString(R.string.baqi_learn_more_close),listOf(LearnMoreItem(
                    0, UVPApp.appContext.languageContext.getString(R.string.baqi_co_title), UVPApp.appContext.languageContext.getString(R.string.baqi_co_source),
                    UVPApp.appContext.languageContext.getString(R.string.baqi_co_effects),
                    LocationData.cachedPollutants?.let { it.co.threeDigitsOnly() } ?: "-", "ppb", "", true, 8734f),
                    LearnMoreItem(
                        0, UVPApp.appContext.languageContext.getString(R.string.baqi_no2_title),
                        UVPApp.appContext.languageContext.getString(R.string.baqi_no2_source),
                        UVPApp.appContext.languageContext.getString(R.string.baqi_no2_effects),
                        LocationData.cachedPollutants?.let { it.no2.threeDigitsOnly() } ?: "-", "ppb", "", true, 21.27f),
                    LearnMoreItem(
                        0, UVPApp.appContext.languageContext.getString(R.string.baqi_so2_title),
                        UVPApp.appContext.languageContext.getString(R.string.baqi_so2_source),
                        UVPApp.appContext.languageContext.getString(R.string.baqi_so2_effects),
                        LocationData.cachedPollutants?.let { it.so2.threeDigitsOnly() } ?: "-", "ppb", "", true, 48f),
                    LearnMoreItem(
                        0, UVPApp.appContext.languageContext.getString(R.string.baqi_pm10_title),
                        UVPApp.appContext.languageContext.getString(R.string.baqi_pm10_source),
                        UVPApp.appContext.languageContext.getString(R.string.baqi_pm10_effects),
                        LocationData.cachedPollutants?.let { it.pm10.threeDigitsOnly() } ?: "-", "ug/m", "3", true, 40f),
                    LearnMoreItem(
                        0, UVPApp.appContext.languageContext.getString(R.string.baqi_pm25_title),
                        UVPApp.appContext.languageContext.getString(R.string.baqi_pm25_source),
                        UVPApp.appContext.languageContext.getString(R.string.baqi_pm25_effects),
                        LocationData.cachedPollutants?.let { it.pm25.threeDigitsOnly() } ?: "-", "ug/m", "3", true, 25f),
                    LearnMoreItem(
                        0, UVPApp.appContext.languageContext.getString(R.string.baqi_o3_title),
                        UVPApp.appContext.languageContext.getString(R.string.baqi_o3_source),
                        UVPApp.appContext.languageContext.getString(R.string.baqi_o3_effects),
                        LocationData.cachedPollutants?.let { it.o3.threeDigitsOnly() } ?: "-",
                        "ppb",
                        "",
                        true,
                        60f)))



            // The value comes from getCurrentValue(BAQI). rangeInfoList is null, so this panel
            // shows no bands.
            return PollutantDescription("baqi", UVPApp.appContext.languageContext.getString(R.string.baqi_main_question) ,
                UVPApp.appContext.languageContext.getString(R.string.baqi_main_answer),
                DescriptionPollutantType.getCurrentValue(DescriptionPollutantType.BAQI),
                "","",
                true,
                learnMore,
                null)
        }

        /**
         * Builds the pollen panel, the only one of the three with both a learn-more section and
         * range bands.
         */
        fun getPollenDescription(): PollutantDescription {
            // There is one item each for tree, grass and weed pollen, each with its own drawable.
            // Counts come from LocationData.cachedPollen through toString, without threeDigitsOnly
            // formatting. A null cache and a null count both produce "-" because of the two safe
            // calls.
            val learnMoreItems = listOf(
                LearnMoreItem(
                    R.drawable.ic_tree,
                    UVPApp.appContext.languageContext.getString(R.string.tree_pollen_title),
                    UVPApp.appContext.languageContext.getString(R.string.tree_pollen_source),
                    UVPApp.appContext.languageContext.getString(R.string.tree_pollen_effects),
                    LocationData.cachedPollen?.treePollenCount?.toString() ?: "-",
                    "", "", false, null
                ),
                LearnMoreItem(
                    R.drawable.ic_grass,
                    UVPApp.appContext.languageContext.getString(R.string.grass_pollen_title),
                    UVPApp.appContext.languageContext.getString(R.string.grass_pollen_source),
                    UVPApp.appContext.languageContext.getString(R.string.grass_pollen_effects),
                    LocationData.cachedPollen?.grassPollenCount?.toString() ?: "-",
                    "", "", false, null
                ),
                LearnMoreItem(
                    R.drawable.ic_weed,
                    UVPApp.appContext.languageContext.getString(R.string.weed_pollen_title),
                    UVPApp.appContext.languageContext.getString(R.string.weed_pollen_source),
                    UVPApp.appContext.languageContext.getString(R.string.weed_pollen_effects),
                    LocationData.cachedPollen?.weedPollenCount?.toString() ?: "-",
                    "", "", false, null
                )
            )

            // Named arguments pair the pollen-specific open and close titles with the three items
            // above.
            val learnMore = PollutantLearnMore(
                learnMoreOpenTitle = UVPApp.appContext.languageContext.getString(R.string.pollen_learn_more_open),
                learnMoreCloseTitle = UVPApp.appContext.languageContext.getString(R.string.pollen_learn_more_close),
                learnMoreItemList = learnMoreItems
            )

            // Four bands with no "extreme" band. Ranges are whole-number text: "0 - 1", then
            // single values "2", "3" and "4".
            val rangeInfoList = listOf(
                PollutantRangeInfo(
                    colorResource = UVPApp.appContext.getColor(R.color.colorGreen),
                    titleText = UVPApp.appContext.languageContext.getString(R.string.low).capitalizeFirstLetterOfEachWord(),
                    range = "0 - 1"
                ),
                PollutantRangeInfo(
                    colorResource = UVPApp.appContext.getColor(R.color.amber),
                    titleText = UVPApp.appContext.languageContext.getString(R.string.moderate).capitalizeFirstLetterOfEachWord(),
                    range = "2"
                ),
                PollutantRangeInfo(
                    colorResource = UVPApp.appContext.getColor(R.color.blaze_orange),
                    titleText = UVPApp.appContext.languageContext.getString(R.string.high).capitalizeFirstLetterOfEachWord(),
                    range = "3"
                ),
                PollutantRangeInfo(
                    colorResource = UVPApp.appContext.getColor(R.color.crimson),
                    titleText = UVPApp.appContext.languageContext.getString(R.string.very_high).capitalizeFirstLetterOfEachWord(),
                    range = "4"
                )
            )


            // currentValue and both unit parts are empty strings here, whereas the other two
            // factories fill currentValue from DescriptionPollutantType.getCurrentValue. Because
            // currentValue is a var, a caller can assign it after construction.
            return PollutantDescription("pollen", UVPApp.appContext.languageContext.getString(R.string.pollen_main_question),
                UVPApp.appContext.languageContext.getString(R.string.pollen_main_answer),
                "", "", "",
                true, learnMore, rangeInfoList)
        }
    }
}
