/*
 * Writes the URL-encoded parameters as the request body for every method except GET. For GET
 * nothing is written, and the writer is flushed but not closed.
 */
package app.prironor.api

import java.io.OutputStream
import java.io.OutputStreamWriter

internal class RequestBodyWriter(private val mMethod: PrironorApi.HttpMethod, private val mParams: Map<String, String>) :
    ((OutputStream) -> Unit) {
    override fun invoke(outputStream: OutputStream) {
        if (mMethod != PrironorApi.HttpMethod.GET) {
            val writer = OutputStreamWriter(outputStream)
            writer.write(PrironorApi.encodeParams(mParams))
            writer.flush()
        }
    }
}
