package us.ixdelin.uvsense.models

/**
 * The answer to the birthday question; ids are what User.birthday stores. date is the answered
 * date as yyyy-MM-dd.
 */
enum class Birthday(val id: Int, val answered: Boolean, var date: String) {
    YET_TO_ANSWER(0, false, ""),
    ANSWERED(1, true, ""),
    PREFER_NOT_TO_ANSWER(2, false, "1900-01-01");

    companion object {
        fun getbyId(id: Int) = values().first { it.id == id }

        // No date is unanswered; the placeholder date 1900-01-01 means the user declined.
        fun getbyDateString(date: String?): Birthday = when {
            date.isNullOrEmpty() -> YET_TO_ANSWER
            date == PREFER_NOT_TO_ANSWER.date -> PREFER_NOT_TO_ANSWER
            else -> ANSWERED.apply { this.date = date }
        }
    }
}
