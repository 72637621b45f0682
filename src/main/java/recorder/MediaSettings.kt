package recorder

/** The media settings that the recorder's encoder is created from. */
class MediaSettings(val mimeType: String)
