/*
 * Defines TL-style wire objects for ad records: AdInformation reads a count-prefixed list of
 * TLRPC.CaptchaAnswer entries, AdData wraps one such entry, and AdEvent extends AdInformation to
 * write a uuid, an ad id and an event type. Each type writes its own constructor id first. Reading
 * either checks that id or passes it to another parser.
 */
package org.normebex.tgnet

import org.normebex.messenger.FileLog

class AdTypes {

    open class AdInformation : TLObject(){

        companion object {
            const val CONSTRUCTOR_ID = -680479196
        }

        var uuid : String? = null
        /**
         * Only deserialize fills this list, and it appends, so reading twice into the same object
         * keeps the earlier entries.
         */
        private val adDataJson = ArrayList<TLRPC.CaptchaAnswer>()

        fun getAdDataList() : List<TLRPC.CaptchaAnswer>{
            return adDataJson
        }

        private fun isValid(constructor: Int) = constructor == CONSTRUCTOR_ID

        open fun deserialize(
            stream: TlStream?,
            constructor: Int,
            exception: Boolean
        ): TLObject? {
            if (stream == null) return this
            if (!isValid(constructor)) {
                val error = unknownConstructorMessage(constructor, "PT_AdInformation")
                FileLog.p(error)
                if (exception)throw RuntimeException(error)
                return null
            }

            // The body is an Int32 count followed by that many entries, each starting with its own
            // constructor id; if one entry fails to parse, the method returns null and the entries
            // already added stay in the list.
            val size = stream.readInt32(exception)

            for (index in 0 until size) {
                val ad = TLRPC.CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception)
                adDataJson.add(ad ?: return null)
            }

            return this
        }

        /**
         * Writes only the constructor id and uuid; the list is not written.
         */
        override fun serializeToStream(stream: TlStream) {
            stream.writeInt32(CONSTRUCTOR_ID)
            stream.writeString(uuid)
        }

    }

    class AdData : TLObject(){
        companion object {
            const val CONSTRUCTOR_ID = -1837629470
        }

        var data : TLRPC.CaptchaAnswer? = null

        fun deserialize(
            stream: TlStream?,
            constructor: Int,
            exception: Boolean
        ): TLObject {
            // Returns the parsed CaptchaAnswer itself, not an AdData; a null result throws
            // NullPointerException.
            return TLRPC.CaptchaAnswer.deserialize(stream, constructor, exception)!!
        }

        override fun serializeToStream(stream: TlStream?) {
            if(stream != null){
                stream.writeInt32(CONSTRUCTOR_ID)
            }
            data?.serializeToStream(stream)
        }

    }

    class AdEvent : AdInformation(){

        companion object {
            const val CONSTRUCTOR_ID_LONG = 4244371716

            const val EVENT_TYPE_1 = 1
            const val EVENT_TYPE_2 = 2
            const val EVENT_TYPE_3 = 3

        }

        var adId = ""
        var eventType = 0

        override fun deserialize(
            stream: TlStream?,
            constructor: Int,
            exception: Boolean
        ): TLObject? {
            return TLRPC.TlAdFactory.deserialize(stream, constructor, exception)
        }

        override fun serializeToStream(stream: TlStream) {
            // The id is beyond Int range, so toInt keeps its low 32 bits: 4244371716 − 4294967296
            // = −50595580 goes on the wire.
            stream.writeInt32(CONSTRUCTOR_ID_LONG.toInt())
            stream.writeString(uuid)
            stream.writeString(adId)
            stream.writeInt32(eventType)
        }

    }


}
