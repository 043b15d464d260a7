/*
 * Passes an ad creative image URL through unchanged so Glide can load it.
 */
package appconfig

/**
 * 信息流广告素材图片地址，交给 Glide 加载
 */
object WblUrl {
    fun build(url: String): String = url
}
