package org.normebex.ui.wallet.model

/** The user's deposit addresses of a coin (reply to header 18). */
class AddressBook : BaseResponse() {
    var address: ArrayList<Address> = ArrayList()

    /** One address: the address itself, and the title and subtitle its row shows. */
    class Address {
        var address: String = ""
        var title: String = ""
        var subtitle: String = ""

        /** The address as a picker shows it. */
        val addressText: String get() = address
        /** The server's id of the saved address. */
        var addressId: String = ""
    }
}
