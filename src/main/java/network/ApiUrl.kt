/*
 * Adds a leading slash if it is missing: "a/b" becomes "/a/b".
 */
package network

/**
 * 接口路径，拼在 BASE_URL 之后
 */
object ApiUrl {
    fun path(path: String): String = if (path.startsWith("/")) path else "/$path"
}
