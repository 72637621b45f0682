package appcore

import java.util.Date

/** The local time of a write. */
class WriteTime(val date: Date)
