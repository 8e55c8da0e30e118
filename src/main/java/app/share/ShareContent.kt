package app.share

/**
 * Older names for the URL and file picture sources. app.share.core.ShareImage is a different type,
 * a bitmap source.
 */
typealias ShareImage = UrlSource
typealias FileMedia = FileSource

/** A link to share; [Item] is a picture to share. */
class ShareContent(url: String, title: String, content: String, image: ShareInfo.ImageSource) :
    ShareInfo.LinkShare(url, title, content, image) {
    class Item(title: String, text: String, media: ShareInfo.ImageSource) : ShareInfo.ImageShare(title, text, media)
}
