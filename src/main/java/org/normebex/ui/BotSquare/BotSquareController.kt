/*
 * Fetches bot-square data from the server for one account and mirrors it into a LitePal database.
 * getInstance hands out one controller per account slot and records the guid that later requests
 * are bound to. Categories are read first from local tables and then refreshed from the server,
 * which replaces both tables and the shared list. Single bots are fetched by id and either saved
 * to their local row or only cached in message storage and contacts. Results reach callers through
 * onSuccess callbacks.
 */
package org.normebex.ui.BotSquare

import android.util.Log

import org.litepal.LitePal
import org.normebex.messenger.AccountAccessor
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.UserConfig
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.BotSquare.db.BotSquareCategory
import org.normebex.ui.BotSquare.db.BotSquareData

class BotSquareController private constructor(val accountNumber: Int): AccountAccessor(accountNumber) {
    companion object{
        const val TAG = "BotSquare"
        private var lastInstance: BotSquareController? = null
        /**
         * There is one slot per account index, so getInstance accepts account numbers 0 through 4
         * only.
         */
        private val instances = arrayOfNulls<BotSquareController>(5)
        private var currentUserId: Int = 0
        /**
         * This is shared by all instances and overwritten on every getInstance call, so later
         * requests from any account bind to the most recent guid.
         */
        var classGuid = 0
        /**
         * Holds the last list loaded locally or from the server, and fetchCategories falls back to
         * it on error.
         */
        var categories: List<BotSquareCategory> = ArrayList()
        fun getInstance(num: Int,currentAccount: Int): BotSquareController {
            classGuid = num
            // The slot is read again under the class lock so two threads cannot both create a
            // controller for the same account.
            var localInstance = instances[currentAccount]
            if (localInstance == null) {
                synchronized(BotSquareController::class.java) {
                    localInstance = instances[currentAccount]
                    if (localInstance == null) {
                        instances[currentAccount] = BotSquareController(currentAccount)
                        localInstance = instances[currentAccount]!!
                        val config = UserConfig.getInstance(currentAccount)
                        currentUserId = config.clientUserId
                    }
                }
            }
            return localInstance!!
        }
    }

    /**
     * Updates or creates the bot's local row from the response and posts it to onSuccess on the UI
     * thread. On an error or an unexpected response type the callback is never called.
     */
    fun getBot(botId: Int, onSuccess: (BotSquareData) -> Unit){

        val getBotRequest = TLRPC2.GetBotRequest()
        getBotRequest.botId = botId
        getBotRequest.lang = LocaleController.getInstance().currentLocaleInfo.shortName
        connectionsManager.bindRequestToGuid(connectionsManager.sendRequest(
            getBotRequest
        ){response, error ->

            if (error == null) {
                // 处理响应
                if (response is TLRPC2.UserInfoResponse) {

                    // Reusing the stored row for this uid makes save() update it rather than
                    // insert a duplicate.
                    var botData = findBotByUid(response.user.id)
                    if (botData == null) {
                        botData = BotSquareData()
                    }

                    botData.uid = response.user.id
                    botData.slogan = response.slogan
                    botData.about = response.about
                    botData.description = response.description

                    botData.save()

                    AndroidUtilities.runOnUIThread {
                        onSuccess.invoke(botData)
                    }

                }
            } else {
                FileLog.w("getBot error ${error.text}")
            }

        },classGuid)
    }

    /**
     * onSuccess runs twice: first with the cached rows, then again when the server replies or
     * fails.
     */
    fun loadCategories(onSuccess: (List<BotSquareCategory>) -> Unit) {
        loadCategoriesLocal(onSuccess)
        fetchCategories(onSuccess)
    }

    fun loadCategoriesLocal(onSuccess: (List<BotSquareCategory>) -> Unit) {
        // Passing true loads each category's associated bots eagerly.
        categories = LitePal.findAll(BotSquareCategory::class.java,true)
        onSuccess.invoke(categories)
    }

    fun fetchCategories(onSuccess: (List<BotSquareCategory>) -> Unit) {

        val getCategoriesRequest = TLRPC2.GetCategoriesRequest()
        getCategoriesRequest.hash = 0
        getCategoriesRequest.lang = LocaleController.getInstance().currentLocaleInfo.shortName
        connectionsManager.bindRequestToGuid(connectionsManager.sendRequest(
            getCategoriesRequest
        ){ response, error ->

            if (error == null) {
                // 处理响应
                if (response is TLRPC2.CategoriesResponse) {

                    // Both tables are cleared before the rewrite, which also drops any bot rows
                    // that getBot saved earlier.
                    LitePal.deleteAll(BotSquareData::class.java)
                    LitePal.deleteAll(BotSquareCategory::class.java)

                    val list = ArrayList<BotSquareCategory>()

                    response.categories.forEach { item ->
                        val category = BotSquareCategory()
                        category.name = item.name

                        item.bots.forEachIndexed { index, userInfoResponse ->
                            val data = BotSquareData()
                            // For a category with three bots, index 0 is marked first and carries
                            // the category name, and index 2 is marked last. A single bot gets
                            // both flags, and an empty bot list saves a category with no rows.
                            if (index == 0) {
                                data.isFirst = true
                                data.categoryName = item.name
                            }
                            if (index == item.bots.lastIndex) {
                                data.isLast = true
                            }

                            data.slogan = userInfoResponse.slogan
                            data.about = userInfoResponse.about
                            data.description = userInfoResponse.description

                            messagesStorage.putUsersAndChats(arrayListOf<TLRPC.User>(userInfoResponse.user),
                                null, false, true)
                            contactsController.putUser(userInfoResponse.user, false)

                            data.uid = userInfoResponse.user.id

                            // Each bot row is persisted before it is linked, so the category's
                            // save() can store the association.
                            data.save()
                            category.bots.add(data)

                        }
                        category.save()

                        list.add(category)

                    }

                    categories = list

                    AndroidUtilities.runOnUIThread {
                        onSuccess.invoke(categories)
                    }

                }
            } else {
                // The callback still fires on failure, with whatever list is held in memory.
                Log.i(TAG, error.text)
                AndroidUtilities.runOnUIThread {
                    onSuccess.invoke(categories)
                }
            }

        },classGuid)

    }


    /**
     * Sends the same request as getBot, but writes no LitePal row and passes the whole response
     * through.
     */
    fun getBotInfo(botId: Int, onSuccess: (TLRPC2.UserInfoResponse) -> Unit){

        val getBotRequest = TLRPC2.GetBotRequest()
        getBotRequest.botId = botId
        getBotRequest.lang = LocaleController.getInstance().currentLocaleInfo.shortName
        connectionsManager.bindRequestToGuid(connectionsManager.sendRequest(
            getBotRequest
        ){response, error ->

            if (error == null) {
                // 处理响应
                if (response is TLRPC2.UserInfoResponse) {

                    messagesStorage.putUsersAndChats(arrayListOf(response.user),
                        null, false, true)
                    contactsController.putUser(response.user, false)

                    AndroidUtilities.runOnUIThread {
                        onSuccess.invoke(response)
                    }

                }
            } else {
                FileLog.w("getBot error ${error.text}")
            }

        },classGuid)
    }

    fun findBotByUid(uid: Int): BotSquareData? {

            // Returns the first row with this uid, or null when there is none.
            val data = LitePal.where("uid = ${uid}").findFirst(BotSquareData::class.java)
            return data

    }
}
