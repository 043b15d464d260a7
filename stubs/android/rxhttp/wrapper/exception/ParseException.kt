/* Part of the rxhttp stand-in (see rxhttp.wrapper.param.RxHttp): a reply whose code is not 0. */
package rxhttp.wrapper.exception

import java.io.IOException

/**
 * The code is an Int here, unlike RxHttp's ParseException, whose error code is a String.
 */
class ParseException(val code: Int, message: String?) : IOException(message)
