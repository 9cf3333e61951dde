package org.normebex.messenger.wallet

import org.normebex.tgnet.BankTypes.HeadData

/** Builds the head that names a request of the wallet's payment service. */
object RequestKeys {
    @JvmStatic
    fun requestType(head: Long): HeadData = HeadData().also { it.head = head }

    @JvmStatic
    fun newHead(head: Long): HeadData = requestType(head)

    @JvmStatic
    fun createHead(head: Long): HeadData = requestType(head)

    @JvmStatic
    fun buildRequestHead(head: Long): HeadData = requestType(head)
}
