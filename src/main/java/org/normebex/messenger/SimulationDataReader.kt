package org.normebex.messenger

import android.content.Context

import java.io.InputStreamReader

object SimulationDataReader {
    /**
     * Read simulation data from json/simulationDatas directory
     * @param context Android context
     * @param fileName Filename in json/simulationDatas directory
     * @return JSON string content or null if it could not be read
     */
    fun readSimulationData(context: Context?, fileName: String): String? {
        return try {
            val inputStream = context?.assets?.open("json/simulationDatas/$fileName")
            // A null context leaves the stream null, so the reader constructor throws and the
            // catch returns null.
            InputStreamReader(inputStream).use { it.readText() }
        } catch (e: Exception) {
            // Any failure, including a missing asset, is logged and turned into a null result.
            FileLog.y(e)
            null
        }
    }
}
