/*
 * Gives ShareContent, a link share, the name ShareData here.
 */
package app.share.core.model

typealias ShareData = app.share.ShareContent
