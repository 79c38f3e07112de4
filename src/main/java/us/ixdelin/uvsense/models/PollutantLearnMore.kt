/*
 * Plain holder for the open and close titles and the items of a learn-more section.
 */
package us.ixdelin.uvsense.models

class PollutantLearnMore(val learnMoreOpenTitle: String,val learnMoreCloseTitle: String, val learnMoreItemList: List<LearnMoreItem>)
