/*
 * Checks whether a host answers, either by running the system ping command and parsing its text
 * output, or through InetAddress.isReachable with a measured elapsed time. Both suspend functions
 * switch to Dispatchers.IO, log their outcome through FileLog and return a PingResult whose
 * SourceType tells which path produced it. ping wraps its result in a Pair whose first value is
 * false only when starting or reading the process throws; a nonzero exit still gives true, with a
 * failed PingResult inside.
 */
package org.normebex.networkHealth

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.normebex.messenger.FileLog

class Ping {
    /**
     * Проверяет доступность хоста с помощью ping
     * @param host адрес для проверки
     * @param count количество попыток
     * @param timeout таймаут в секундах
     * @return Pair<Boolean, PingResult> - (успешность, результат)
     */
    suspend fun ping(
        host: String,
        count: Int = 4,
        timeout: Int = 1  // 1 секунда
    ): Pair<Boolean, PingResult> = withContext(Dispatchers.IO) {
        return@withContext try {
            // ping -c {count} -W {timeout} {host} (в секундах)
            val process = Runtime.getRuntime()
                .exec(arrayOf("ping", "-c", count.toString(), "-W", timeout.toString(), host))
            val inputStream = process.inputStream
            val errorStream = process.errorStream
            val reqReader = BufferedReader(InputStreamReader(inputStream))
            val errReader = BufferedReader(InputStreamReader(errorStream))
            val outputBuilder = StringBuilder()
            // Standard output is read to its end first, then standard error, and only after both
            // does waitFor collect the exit code.
            var lineStr: String? = reqReader.readLine()
            while (lineStr != null) {
                outputBuilder.append(lineStr)
                outputBuilder.append("\n")
                lineStr = reqReader.readLine()
            }
            var errorStr = ""
            var errStr: String? = errReader.readLine()
            while (errStr != null) {
                errorStr += (errStr + "\n")
                errStr = errReader.readLine()
            }
            // Only exit code 0 counts as success; the output text is not checked for received
            // replies.
            val exitCode = process.waitFor()
            val pingResult =
                parsePingOutput(outputBuilder.toString(), host, exitCode == 0, errorStr, timeout * 1000F)
            FileLog.p("ping result ${pingResult}")
            Pair(true, pingResult)
        } catch (e: Exception) {
            val pingResult =
                PingResult(false, host, null, timeout.toFloat(), 0, e.message, 0, SourceType.PING_COMMAND)
            FileLog.p("ping result ${pingResult}")
            Pair(false, pingResult)
        }

    }

    /**
     * Парсит вывод ping
     */
    private fun parsePingOutput(
        output: String,
        host: String,
        isSuccess: Boolean,
        error: String,
        timeMs: Float
    ): PingResult {
        if (!isSuccess) {
            // With empty stderr, the error text is the name of the TIMEOUT constant of PingError.
            return PingResult(false, host, null, timeMs, 0, error.ifEmpty { PingError.TIMEOUT.toString() }, 0, SourceType.PING_COMMAND)
        }
        // IP адрес
        val ipPattern = Regex("""\b(?:\d{1,3}\.){3}\d{1,3}\b""")
        // Takes the first four-part dotted number found anywhere in the output, or null if none.
        val ip = ipPattern.find(output)?.value
        //Время (среднее)
        val timePattern = Regex("""time=([0-9.]+)\s+ms""")
        // Every time= value is averaged, e.g. replies of 10.0 and 20.0 ms give 15.0; with no
        // matches the time is 0.
        val timeMatches = timePattern.findAll(output).map { it.groupValues[1].toFloat() }.toList()
        val averageTime = if (timeMatches.isEmpty()) 0F else timeMatches.average().toFloat()
        // TTL
        val ttlPattern = Regex("""ttl=(\d+)""")
        // Only the first ttl= value is used; if it is missing or not an integer, ttl is 0.
        val ttl = ttlPattern.find(output)?.groupValues?.getOrNull(1)?.toIntOrNull() ?: 0
        //Байты
        val bytesPattern = Regex("""(\d+)\s+bytes""")
        // Takes the first number followed by "bytes", from whichever line holds it first.
        val bytes = bytesPattern.find(output)?.groupValues?.getOrNull(1)?.toIntOrNull() ?: 0
        return PingResult(true, host, ip, averageTime, bytes, null, ttl, SourceType.PING_COMMAND)
    }


    /**
     * Проверяет доступность хоста через InetAddress.isReachable
     * @param host адрес для проверки
     * @param timeout таймаут в мс
     */
    suspend fun isReachable(host: String, timeout: Int = 1000): PingResult =
        withContext(Dispatchers.IO) {
            return@withContext try {
                val startTime = System.currentTimeMillis()
                // The measured time covers the name lookup in getByName as well as the isReachable
                // call.
                val address = InetAddress.getByName(host)
                val isSuccess = address.isReachable(timeout)
                val timeTaken = System.currentTimeMillis() - startTime
                val result = PingResult(isSuccess, host, address.hostAddress, timeTaken.toFloat(),
                    0, if (isSuccess) null else PingError.UNREACHABLE.toString(), 0, SourceType.MOCK_BY_REACHABLE)
                FileLog.p("isReachable result ${result}")
                result
            } catch (e: Exception) {
                // Any exception, including a failed lookup, gives no IP, zero time and the
                // exception message as the error.
                val pingResult = PingResult(false, host, null, 0F, 0, e.message, 0, SourceType.MOCK_BY_REACHABLE)
                FileLog.p("isReachable result ${pingResult}")
                pingResult
            }
        }

    /**
     * Result shared by both checks; error is null on success, and ip, timeMs, dateBytesCount and
     * ttl fall back to null or 0 when not known.
     */
    data class PingResult(
        val isSuccess: Boolean,
        val host: String,
        val ip: String? = null,
        val timeMs: Float = 0F,
        val dateBytesCount: Int = 0,
        val error: String? = null,
        val ttl: Int = 0,
        val sourceType: SourceType
    )
    /**
     * Marks whether a PingResult came from the ping command or from InetAddress.isReachable.
     */
    enum class SourceType{
       PING_COMMAND,
       MOCK_BY_REACHABLE
    }
}
