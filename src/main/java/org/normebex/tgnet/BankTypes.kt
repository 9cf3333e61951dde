/*
 * Defines TL-style wire types for bank and customer data, each reading and writing its fields in a
 * fixed order over TlStream. Several deserialize methods hand off to another type's parser, so
 * BankCode yields a BankIcon and EmptyType yields a CustomerLists. The companion parsers of
 * BankIcon and CustomerLists check the constructor id, then build a new object and call
 * readParams. HeadData and WalletRequest carry a 64-bit head ahead of an embedded object.
 */
package org.normebex.tgnet

import java.util.Locale

object BankTypes {


    class BankCode : TLObject(){
        val constructorId = 1386761261
        var bankcode : String = ""

        fun deserialize(
            stream: TlStream,
            constructor: Int,
            exception: Boolean
        ): TLObject? {
           // Returns a BankIcon rather than a BankCode, or null when the id does not match and
           // exception is false.
           return BankIcon.deserialize(stream, constructor, exception)
        }

        override fun serializeToStream(stream: TlStream?) {
            stream?.writeInt32(constructorId)
            stream?.writeString(bankcode)
        }

    }

    class DataHolder : TLObject(){
        val constructorId : Long = 3431391350

        companion object{
            fun deserialize(
                stream: TlStream,
                constructor: Int,
                exception: Boolean
            ): TLRPC.TlResult {
                // The constructor argument is ignored; the id passed to TlResult is read from the
                // stream at this point.
                return TLRPC.TlResult.deserialize(stream, stream.readInt32(exception), exception)
            }
        }

        var data : TLRPC.CaptchaAnswer? = null

    }

    class BankIcon : TLObject(){

        companion object{
            private const val CONSTRUCTOR_ID = -416377531

            val constructorId : Int
                get() = CONSTRUCTOR_ID

            fun deserialize(stream: TlStream, constructor: Int, exception : Boolean) : TLObject? {
                // A mismatched id throws when exception is true, otherwise it returns null before
                // any body field is read.
                return if(CONSTRUCTOR_ID!=constructor){
                    if(exception){
                        throw RuntimeException(String.format(Locale.US, "can't parse magic %x in bankIcon", constructor))
                    }
                    null
                } else {
                    val response = BankIcon()
                    response.readParams(stream, exception)
                    response
                }
            }
        }

        var flags = 0


        var bankcode: String = ""
        var rgb : String = ""
        var data : TLRPC.CaptchaAnswer? = null
        var iconLen : Int = 0
        var iconStream : ByteArray? = null

        /**
         * Reads in this order: flags, bankcode, rgb, an optional data object, then iconLen and
         * exactly iconLen raw bytes. For example, flags = 3 has bit 0 set, so a
         * constructor-prefixed data object comes before the length; flags = 2 goes straight to
         * iconLen.
         */
        override fun readParams(stream: TlStream, exception: Boolean) {
            flags = stream.readInt32(exception)
            bankcode = stream.readString(exception)
            rgb = stream.readString(exception)

            // Bit 0 of the flags marks an embedded data object
            if(flags and 1 != 0){
                data = TLRPC.CaptchaAnswer.deserialize(stream, stream.readInt32(exception),exception)
            }
            iconLen = stream.readInt32(exception)
            iconStream = stream.readData(iconLen, exception)
        }
    }

    open class HeadData : TLRPC.TlWrapper(){
        val constructorId = 1998911427
         var head : Long = 0

        fun deserialize(
            stream: TlStream,
            constructor: Int,
            exception: Boolean
        ): TLObject {
            // The constructor id is read from the stream here; the constructor argument is not
            // used.
            return TLRPC.TlWrapper.deserialize(stream, stream.readInt32(exception), exception)
        }

        override fun readParams(stream: TlStream?, exception: Boolean) {
            // head is always read with exception = true, whatever the argument says; a null stream throws a
            // NullPointerException here.
            head = stream?.readInt64(true)!!
            // After the 8-byte head comes a constructor-prefixed CaptchaAnswer, stored in the
            // inherited data field.
            data = TLRPC.CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception)
        }

        override fun serializeToStream(stream: TlStream?) {
            // The write order mirrors readParams: constructor id, 8-byte head, then data's own
            // serialization.
            stream?.writeInt32(constructorId)
            stream?.writeInt64(head)
            data.serializeToStream(stream)
        }



        /** Sets the request's head (its 32-bit request type). */
        fun setType(type: Long) {
            head = type
        }
    }


    /** A payment service request's head, set by its request type. */
    class WalletRequest : HeadData() {
        /**
         * Has the same effect as setType; only head changes.
         */
        fun setRequestType(type: Long) {
            head = type
        }
    }

    class EmptyType : TLObject(){

        val constructorId : Int = -1264780627

        fun deserialize(
            stream: TlStream?,
            constructor: Int,
            exception: Boolean
        ): TLObject? {
            // Parses a CustomerLists rather than an EmptyType, so the id must equal the
            // CustomerLists id, or the result is null or an exception.
            return CustomerLists.deserialize(stream, constructor, exception)
        }

        override fun serializeToStream(stream: TlStream?) {
            // Serializes to the constructor id alone; a null stream writes nothing.
            stream?.writeInt32(constructorId)
        }


    }

    class CustomerLists : TLObject(){


        companion object{
            private const val CONSTRUCTOR_ID = 721198314

            val constructorId : Int
                get() = CONSTRUCTOR_ID

            fun deserialize(stream: TlStream?, constructor: Int, exception : Boolean) : TLObject? {
                return if(CONSTRUCTOR_ID!=constructor){
                    if(exception){
                        throw RuntimeException(String.format(Locale.US, "can't parse magic %x in customerLists", constructor))
                    }
                    null
                } else {
                    val response = CustomerLists()
                    response.readParams(stream, exception)
                    response
                }
            }
        }

        var customers = ArrayList<TLRPC.Peer>()
        var users = ArrayList<TLRPC.User>()

        /**
         * Only users is filled here. A null stream makes magic null, which fails the vector check.
         * Each user is read with its own constructor id. A null user ends the loop without an
         * exception and keeps the users already added.
         */
        override fun readParams(stream: TlStream?, exception: Boolean) {
            // Users are sent as a TL vector
            var magic = stream?.readInt32(exception)
            if (magic != 481674261) {
                if (exception) throw RuntimeException(String.format(Locale.US, "wrong Vector magic, got %x", magic))
                return
            }
            var count = stream?.readInt32(exception) ?: 0
            var i = 0
            while (i < count) {
                magic = stream?.readInt32(exception) ?: 0
                val pData = TLRPC.User.deserialize(stream, magic, exception)
                if(pData==null) return
                users.add(pData)
                i++
            }
        }

    }


}
