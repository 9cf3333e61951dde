/*
 * Wraps a MiniProgramAdListData as the replaceable payload of an AdResponse subclass.
 */
package org.normebex.ui.miniProgram

data class MiniProgramListAdResponse(var data: MiniProgramAdListData) : AdResponse() {
}
