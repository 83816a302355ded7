package app.prironor.api

import shared.utils.CommonUtils.readStreamToBytes
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.io.Writer
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

/**
 * This utility class provides an abstraction layer for sending multipart HTTP
 * POST requests to a web server.
 */
class MultipartUpload
/**
 * This constructor initializes a new HTTP POST request with content type
 * is set to multipart/form-data boundary to be used internally
 * @param url
 * URL of the server.
 */
constructor(url: String, authorization: String?) {
    // Boundary has the form "---<millis>---"; the header in init and every part must use this same
    // value.
    private val boundary = StringBuilder().append("---").append(System.currentTimeMillis()).append("---").toString()
    private val connection: HttpURLConnection = URL(url).openConnection() as HttpURLConnection
    private val os: OutputStream
    private val writer: Writer

    /**
     * Adds a form field to the request
     *
     * @param name
     * field name
     * @param value
     * field value
     */
    fun addFormField(name: String, value: String?) {
        // Each part opens with "--" plus the boundary, and all lines end with CRLF.
        writer.append("--").append(boundary).append(lineFeed).append(
                "Content-Disposition: form-data; name=\"" + name + "\"").append(lineFeed)
        writer.append("Content-Type: text/plain; charset=" + charset).append(lineFeed)
        writer.append(lineFeed)
        writer.append(value)
        writer.flush()
        writer.append(lineFeed)
        writer.flush()
    }

    /**
     * Adds a upload file section to the request
     *
     * @param fieldName
     * name attribute of the file field
     * @param fileName
     * name of the uploaded file
     * @param inputStream
     * content of the uploaded file, closed once written
     */
    fun addFilePart(fieldName: String, fileName: String, inputStream: InputStream) {
        writer.append("--" + boundary).append(lineFeed)
        writer.append("Content-Disposition: form-data; name=\"" + fieldName
                + "\"; filename=\"" + fileName + "\"").append(lineFeed)
        writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(fileName)).append(lineFeed)
        writer.append("Content-Transfer-Encoding: binary").append(lineFeed)
        writer.append(lineFeed)
        // Flushes the buffered headers before raw bytes go straight to os, otherwise the text
        // would land after the file content.
        writer.flush()
        val buffer = ByteArray(4096)
        var read: Int
        // Copies in 4096-byte chunks until read returns -1; the stream is consumed fully before
        // the closing CRLF.
        while (inputStream.read(buffer).also { read = it } > -1) os.write(buffer, 0, read)
        os.flush()
        inputStream.close()
        writer.append(lineFeed)
        writer.flush()
    }

    /**
     * Completes the request and receives response from the server.
     *
     * @return the response body, or the error body if the server
     * returned neither status OK nor a redirect.
     */
    fun readResponse(): String {
        val contentTypeHeader = connection.getRequestProperty("Content-Type")
        // The closing "--boundary--" delimiter is only written when the Content-Type still carries
        // this boundary.
        if (contentTypeHeader == "multipart/form-data; boundary=$boundary") {
            writer.append("--" + boundary).append("--").append(lineFeed)
        }
        writer.flush()
        // Closing the writer also closes os, ending the request body before the status is read.
        writer.close()
        val builder = StringBuilder()
        // checks server's status code first
        val status = connection.responseCode
        // Redirects are not followed, so 301, 302 and 303 are treated as success and their body is
        // returned.
        val redirect = (status == HttpURLConnection.HTTP_MOVED_TEMP
                || status == HttpURLConnection.HTTP_MOVED_PERM
                || status == HttpURLConnection.HTTP_SEE_OTHER)
        if (!(status == HttpURLConnection.HTTP_OK || redirect)) {
            val errorBody = readStreamToBytes(connection.errorStream)
            // Do not log the error body, it might disclose sensitive information
            return String(errorBody)
        }
        val reader = BufferedReader(InputStreamReader(connection.inputStream))
        var line: String?
        while ((reader.readLine().also { line = it }) != null) {
            // readLine strips line terminators, so the lines are joined without newlines.
            builder.append(line)
        }
        reader.close()
        connection.disconnect()
        return builder.toString()
    }

    companion object {
        private val charset = "UTF-8"
        private val lineFeed = "\r\n"
    }

    // Runs after boundary and connection are initialised, since initialisers run in declaration
    // order.
    init {
        connection.useCaches = false
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.doInput = true
        connection.setRequestProperty("Accept", "application/json")
        connection.setRequestProperty("Authorization", authorization)
        connection.setRequestProperty("Content-Type",
                "multipart/form-data; boundary=$boundary")
        connection.setRequestProperty("User-Agent", "E-walk Android app (contact@mail.example)")
        connection.setRequestProperty("Cache-Control", "no-cache")
        connection.instanceFollowRedirects = false
        // Getting the output stream opens the connection; a refused connection becomes
        // ApiException with code -1 and SERVER_UNREACHABLE.
        os = try {
            connection.outputStream
        } catch (e: ConnectException) {
            throw PrironorApi.ApiException(-1, PrironorApi.ErrorCode.SERVER_UNREACHABLE)
        }
        // Autoflush only applies to println, printf and format, not append, hence the explicit
        // flush calls.
        writer = PrintWriter(OutputStreamWriter(os, charset),
                true)
    }
}
