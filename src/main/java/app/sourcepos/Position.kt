/*
 * Holds a line and column pair; Unknown, with both set to -1, marks a missing location.
 */
package app.sourcepos

import java.io.Serializable

data class Position(val line: Int, val column: Int) : Serializable {

    companion object {
        @JvmStatic
        val Unknown = Position(-1, -1)
    }
}
