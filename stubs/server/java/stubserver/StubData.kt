/*
 * Stand-in for the app's API server: the made-up catalogue read from stubserver/data.json
 * (books, chapters, comments, chapter extras, category filters, config) and its lookup indexes.
 */
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonObject

class StubData(
    val categories: Map<String, ChannelCategories>,
    val words_range: List<WordsRange>,
    val is_finished: List<Option>,
    val emojis: List<String>,
    val vip_products: List<VipProduct>,
    val voices: List<Voice>,
    val app_config: JsonObject,
    val books: List<Book>,
) {
    companion object {
        fun load(): StubData {
            val text = StubData::class.java.getResourceAsStream("/stubserver/data.json")!!
                .use { it.readBytes().toString(Charsets.UTF_8) }
            return Gson().fromJson(text, StubData::class.java)
        }
    }
}

class ChannelCategories(val themes: List<ThemeDef>, val styles: List<String>, val roles: List<String>)
class ThemeDef(val text: String, val hot: Int, val plots: List<String>)
class WordsRange(val opt: Int, val text: String, val min: Long, val max: Long)
class Option(val opt: Int, val text: String)
class VipProduct(val id: Int, val name: String, val price: String, val vip_type: Int)
class Voice(val voice: String, val name: String, val type: Int)

class Book(
    val id: String, val name: String, val author: String, val channel: Int, val score: String,
    val status: String, val theme: String, val plot: String, val style: String, val role: String,
    val finished: Int, val words: Int, val reader_num: Int, val tags: List<String>, val sub_theme: String,
    val brief: String, val brief_1: String, val review: String,
    val male_info: Map<String, String>?, val female_info: Map<String, String>?,
    val comments: List<Comment>, val chapters: List<Chapter>,
) {
    val readable get() = status == "1"
    val scoreValue get() = score.toDoubleOrNull() ?: 0.0
}

class Comment(val id: String, val nickname: String, val content: String, val like_count: Int, val create_time: String)

class Chapter(val id: String, val name: String, val grade: Int, val paragraphs: List<String>, val extras: Extras?)

/** Per-chapter extras; map keys are 1-based paragraph indexes. */
class Extras(
    val paragraph_comments: Map<String, List<Comment>>?,
    val highlight_line: Map<String, Highlight>?,
    val illustrations: Map<String, Illustration>?,
    val role_card: RoleCard?,
    val god_comment_list: Map<String, Comment>?,
    val attitude_list: Map<String, Attitude>?,
    val rare_words: Map<String, JsonObject>?,
    val chapter_comments: List<Comment>?,
    val chapter_preview: Preview?,
)

class Highlight(val id: String, val content: String, val like_count: Int)
class Illustration(val id: Int, val desc: String, val like_count: Int, val comments: List<Comment>)
class RoleCard(val id: String, val name: String, val intro: String, val like_count: Int)
class Attitude(val id: Int, val title: String, val options: List<String>)
class Preview(val id: String, val content: String, val like_count: Int)
