/*
 * Shows a wallet's transaction history as a list grouped by month, with a summary row of spending
 * and income heading each month's orders. Requests go out through the wallet request manager
 * tagged 2 or 3. Results return as NotificationCenter events handled in didReceivedNotification,
 * which fill the shared orders list, move the year/month and tradeIdEnd cursor, and chain the next
 * request. The first batch of orders waits in pendingHistories until its month summary arrives, so
 * the summary row is placed before its order rows. A calendar picker and a type filter bottom
 * sheet both clear the list and restart loading from the chosen month or type.
 */
package org.normebex.ui.walletactivities

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.ModelReq
import org.normebex.messenger.MonthSum
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.OrderHistory
import org.normebex.messenger.OrderListItem
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.messenger.wallet.RequestKeys
import org.normebex.messenger.wallet.formatAmount
import org.normebex.messenger.wallet.formatDate
import org.normebex.messenger.wallet.getCurrentMonth
import org.normebex.messenger.wallet.getCurrentYear
import org.normebex.messenger.wallet.getErrorMessage
import org.normebex.messenger.wallet.getOrderStyle
import org.normebex.messenger.wallet.getTimezone
import org.normebex.messenger.wallet.padNumber
import org.normebex.messenger.wallet.stopLoading
import org.normebex.tgnet.BankTypes
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.BottomSheet
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.NumberPicker
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.moment.componets.fresh.PullStateListener
import org.normebex.ui.moment.componets.fresh.SwipeToLoadLayout

/**
 * The constructor's type seeds both orderType, which is sent in requests, and selectedType, which
 * picks the highlighted filter button. Type 0 starts with the paged load in onCreateView; any
 * other type starts with an undated query.
 */
class MoneyDetailFragment(
    type :Int,
) : BaseFragment(),
    NotificationCenter.NotificationCenterDelegate,
    PullStateListener {

    private lateinit var context: Context
    private lateinit var listView: RecyclerListView
    private lateinit var dateView: ImageView
    private lateinit var swipeRefreshLayout: SwipeToLoadLayout
    private lateinit var loadingView: ProgressBar
    private lateinit var emptyView: View
    private lateinit var emptyImgView: ImageView
    private lateinit var emptyTextView: TextView
    private lateinit var emptyHelpTextView: TextView
    /**
     * Flat list the adapter renders: month summary rows, each holding a monthSum, followed by
     * order rows for that month, each holding an orderHistories.
     */
    private val orders = ArrayList<OrderListItem>()
    /**
     * First batch of a fresh load, held until walletMonthSumLoaded has added the summary row it
     * belongs under.
     */
    private val pendingHistories = ArrayList<OrderHistory>()
    /**
     * Users keyed by userId as Int; a row click passes the matching entry, if any, to the details
     * page.
     */
    private val orderInfoMap = LinkedHashMap<Int, TLRPC.User>()
    /**
     * Order type sent with every page, month and summary request; the filter buttons overwrite it.
     */
    private var orderType = type

    /**
     * Working year and month being filled. They move to the month of an incoming order that does
     * not match, so they can drift away from the picked values.
     */
    private var year = 0
    private var month = 0
    /**
     * Month the user picked. buildQueryDate uses it to set the end date, and prepareFilterReload
     * copies it back into year/month.
     */
    private var pickedYear = 0
    private var pickedMonth = 0

    /**
     * tradeId of the last appended order row. It is the paging cursor, and 0 means no row has been
     * placed since the last resetList.
     */
    private var tradeIdEnd = 0L
    /**
     * 0 means date or paged loading and 1 means type-filtered loading; onStop chooses its request
     * by this value.
     */
    private var pageState = 0

    private var firstLoad = true

    private lateinit var adapter: OrderAdapter
    /**
     * Set by a date pick and cleared when walletMonthSumLoaded finishes filling the list.
     */
    private var filtered = false
    /**
     * Id of the latest page or query request, kept so resetList and unregisterObservers can cancel
     * it.
     */
    private var requestId = 0
    /**
     * Id of the latest month summary request, cancelled alongside requestId.
     */
    private var detailRequestId = 0
    /**
     * Filter code whose button is drawn as selected the next time the sheet opens.
     */
    private var selectedType = type
    /**
     * Automatic extra pages allowed while fewer than 10 rows are loaded; resetList restores it to
     * 3.
     */
    private var retryCount = 3



    /**
     * Re-sends the request for the current mode. pageState 0 asks for the next page after
     * tradeIdEnd, and pageState 1 repeats the type-filtered query for year/month. Any other value
     * sends nothing.
     */
    override fun onStop() {
        when (pageState){
            0 -> requestNextPage()

            1 -> requestOrdersByType(orderType)
        }

    }

    /**
     * registerObservers always returns true, so the result follows super. Because &&
     * short-circuits, observers are added only when super.onFragmentCreate succeeds.
     */
    override fun onFragmentCreate(): Boolean = super.onFragmentCreate() && registerObservers()

    override fun onFragmentDestroy() {
        // Listening stops and tracked requests are cancelled before the base teardown runs.
        unregisterObservers()
        super.onFragmentDestroy()
    }

    /**
     * Subscribes to every wallet event that didReceivedNotification handles. This list must match
     * unregisterObservers one for one, or an observer is left registered after destroy.
     */
    fun registerObservers(): Boolean {
        notificationCenter.apply {
            addObserver(this@MoneyDetailFragment, NotificationCenter.walletMonthSumLoaded)
            addObserver(this@MoneyDetailFragment, NotificationCenter.walletOrdersLoaded)
            addObserver(this@MoneyDetailFragment, NotificationCenter.walletOrdersChanged)
            addObserver(this@MoneyDetailFragment, NotificationCenter.walletRequestError)
            addObserver(this@MoneyDetailFragment, NotificationCenter.walletDetailUpdated)
            addObserver(this@MoneyDetailFragment, NotificationCenter.walletRequestFailed)
            addObserver(this@MoneyDetailFragment, NotificationCenter.walletOrdersFinished)
        }

        return true
    }

    fun unregisterObservers() {
        notificationCenter.apply {
            removeObserver(this@MoneyDetailFragment, NotificationCenter.walletMonthSumLoaded)
            removeObserver(this@MoneyDetailFragment, NotificationCenter.walletOrdersLoaded)
            removeObserver(this@MoneyDetailFragment, NotificationCenter.walletOrdersChanged)
            removeObserver(this@MoneyDetailFragment, NotificationCenter.walletRequestError)
            removeObserver(this@MoneyDetailFragment, NotificationCenter.walletDetailUpdated)
            removeObserver(this@MoneyDetailFragment, NotificationCenter.walletRequestFailed)
            removeObserver(this@MoneyDetailFragment, NotificationCenter.walletOrdersFinished)
        }

        // Cancels only the two tracked ids. Pages sent by requestNextPage store their id in requestId.
        requestSender().cancelRequest(detailRequestId, true)
        requestSender().cancelRequest(requestId, true)
    }

    override fun onCreateView(context: Context?): View {
        // The context is kept for the adapter, toasts and drawable lookups; a null argument throws
        // here.
        this.context = context!!

        // Inflated without attaching; the base fragment places fragmentView itself.
        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_money_detail,
                actionBarLayout, false)
        actionBar.title = LocaleController.getString("MoenyDetail", R.string.MoenyDetail)

        // Action item id 0 is the filter button. The click handler below maps id 0 to
        // showFilterDialog and -1 to closing the page.
        actionBar.rightMenu.addItem(
            0,
            actionBar.addActionButton(LocaleController.getString("FilterSelect", R.string.FilterSelect))
        )
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setAllowTitleUpdates(true)
        actionBar.backButton?.setOnClickListener {
            finishFragment()
        }


        actionBar.setActionBarMenuOnItemClick(object : ActionBarView.ActionBarMenuOnItemClick() {
            override fun onMenuItemClick(id: Int) {
                when (id) {
                    -1 -> finishFragment()
                    0 -> showFilterDialog()

                }
            }
        })

        // Calendar icon laid over the top right of the page. OrderAdapter.getItemCount shows it
        // only while the list holds a lone summary row; when more rows exist, the first summary
        // row's own icon takes over.
        dateView = ImageView(context)


        dateView.setImageResource(R.drawable.icon_wallet_calendar)
        dateView.setBackgroundColor(AndroidUtilities.getColor(R.color.white))
        dateView.setOnClickListener {
            val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
            val datePickerView = LayoutInflater.from(parentActivity)
                .inflate(R.layout.datepicker, actionBarLayout, false)
            val monthPicker = datePickerView.findViewById<NumberPicker>(R.id.monthView).also {
                it.minValue = 1
                it.maxValue = 12
                it.selectedTextColor = Color.parseColor("#333333")
                // A pickedMonth of 0 means no month is picked yet, so the picker starts on the
                // current month.
                it.value = if (pickedMonth == 0) getCurrentMonth() else pickedMonth
            }
            val yearPicker = datePickerView.findViewById<NumberPicker>(R.id.yearView).also {
                it.minValue = 2019
                it.maxValue = getCurrentYear()
                // pickedYear already holds the current year from onCreateView before any click can
                // reach here.
                it.value = pickedYear
                it.selectedTextColor = Color.parseColor("#333333")
            }

            val errorToast = Toast.makeText(
                parentActivity,
                LocaleController.getString("EmptyData", R.string.EmptyData),
                Toast.LENGTH_SHORT,
            )

            monthPicker.setOnValueChangedListener { picker, oldVal, newVal ->
                //过滤无效时间
                if (oldVal != newVal && yearPicker.value == 2019 && newVal < 4) {
                    errorToast.show()
                    picker.value = 4
                }
            }

            val done = datePickerView.findViewById<Button>(R.id.done).also {
                it.text = LocaleController.getString("RefreshComplete", R.string.RefreshComplete)
            }

            builder.setView(datePickerView)
            val dialog = builder.create()

            // drop the top and bottom margins of the dialog content
            dialog.paramsListener = {
                it?.topMargin = 0
                it?.bottomMargin = 0
            }

            // Applying a date empties the list and sets both the working and picked month/year to
            // the picker values. requestMonthOrders then asks for that month with tag 3. Its
            // orders come back through walletOrdersLoaded, which requests the month summary, and
            // row clicks are restored when walletMonthSumLoaded arrives.
            done.setOnClickListener {

                //重置点击回调
                listView.setOnItemClickListener { view, position -> }
                //清空已加载的数据
                resetList()
                //设置为筛选状态
                filtered = true

                month = monthPicker.value
                pickedMonth = monthPicker.value

                pickedYear = yearPicker.value
                year = yearPicker.value

                // pageState 0 makes onStop fetch further pages after tradeIdEnd instead of
                // repeating a type query.
                pageState = 0

                dialog.dismiss()
                //开始查询
                loadingView.visibility = VISIBLE
                if (swipeRefreshLayout.isRefreshing) {
                    swipeRefreshLayout.isRefreshing = false
                }

                //查询时禁止上滑分页
                swipeRefreshLayout.setLoadMoreEnabled(false)

                //查询某月账单记录
                requestMonthOrders()

                loadingView.visibility = VISIBLE
            }

            // The dialog is built again on every tap, so each opening starts from the current
            // picked values.
            showDialog(dialog)



        }

        (fragmentView as ViewGroup).addView(dateView, LayoutHelper.createFrame(-2, -2f,
                Gravity.RIGHT, 0f, 15f, 15f, 0f))

        //无数据展示
        emptyView = LayoutInflater.from(context)
                .inflate(R.layout.view_empty, fragmentView as ViewGroup, false)
        (fragmentView as ViewGroup).addView(emptyView)
        // Hidden until the adapter finds only a summary row to show.
        emptyView.visibility = INVISIBLE
        emptyImgView = emptyView.findViewById(R.id.emptyImgView)
        emptyTextView = emptyView.findViewById(R.id.emptyText)
        emptyHelpTextView = emptyView.findViewById(R.id.emptyText2)

        //empty view setting..
        emptyImgView.setBackgroundResource(R.drawable.icon_balancedetail_null)
        emptyTextView.text = LocaleController.getString("MoneyDetailEmptyText",
                R.string.MoneyDetailEmptyText)
        emptyHelpTextView.visibility = GONE

        //data list
        listView = fragmentView.findViewById(R.id.swipe_target)
        swipeRefreshLayout = fragmentView.findViewById(R.id.swipeToLoadLayout)
        loadingView = fragmentView.findViewById(R.id.loadingView)
        swipeRefreshLayout.setOnPullListener(this)
        // Pull to refresh stays off. Load more stays off until a batch has been fully placed into
        // orders.
        swipeRefreshLayout.setRefreshEnabled(false)
        swipeRefreshLayout.setLoadMoreEnabled(false)

        adapter = OrderAdapter(context)
        listView.setVerticalScrollBarEnabled(false)
        val layoutManager = LinearLayoutManager(context,
                RecyclerView.VERTICAL, false)
        listView.layoutManager = layoutManager
        listView.setAdapter(adapter)

        year = getCurrentYear()
        // padNumber returns text, which is parsed back to Int so month holds a plain number that
        // compares with the year and month parsed from createTime.
        month = Integer.parseInt(padNumber(getCurrentMonth()))
        pickedYear = getCurrentYear()
        pickedMonth = Integer.parseInt(padNumber(month))

        // Only order rows open details. The history goes in as the serializable "model" argument,
        // and a cached user for its userId, if orderInfoMap has one, is handed over through
        // setListener. Summary rows have no orderHistories and do nothing.
        listView.setOnItemClickListener { view, position ->
            val orderListItem = orders[position]
            if (orderListItem.orderHistories != null) {
                val args = Bundle().apply {
                    putSerializable("model", orderListItem.orderHistories)
                }
                val fragment = TransactionDetailsFragment(args)


                val userInfo = orderInfoMap[orderListItem.orderHistories?.userId?.toInt()]

                if (userInfo != null) {
                    fragment.setListener(orderInfoMap[orderListItem.orderHistories?.userId?.toInt()])
                }
                presentFragment(fragment)
            }
        }


        // Both initial loads use tag 2. Type 0 pages from tradeIdEnd with an end date from
        // buildQueryDate; any other type asks with empty start and end dates.
        if (orderType == 0){
            requestNextPage()
        }else{
            requestOrdersNoDate(orderType)
        }

        return fragmentView
    }


    /**
     * Each event carries the tag of the request that caused it, in args[1] for most events and in
     * args[0] for walletOrdersFinished. Events with other tags are ignored, except that
     * walletOrdersChanged always redraws and the click handler reset in walletMonthSumLoaded runs
     * for any tag.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {

        when (id) {

            // Tag 2 summary for year/month, added as a header row. If that header is the only row,
            // pending orders are appended while their createTime stays in that year and month.
            // Example: pending 2023-05-20, 2023-05-02 and 2023-04-30 with month 5 of 2023 give a
            // header and two rows, with tradeIdEnd from the 2023-05-02 order; the loop stops at
            // the April one and pendingHistories is then cleared.
            NotificationCenter.walletMonthSumLoaded -> {
                val type = args[1] as? Int
                if (type != null && type == 2) {
                    val monthSum = args[0] as? MonthSum
                    if (monthSum != null){
                        orders.add(OrderListItem(formatYearMonth(), monthSum, null))
                    }
                    if (pendingHistories.size > 0 && orders.size == 1){
                        for (it in pendingHistories){
                            val dateArray = it.createTime.split("-")
                            val responseYear = Integer.parseInt(dateArray[0])
                            val responseMonth = Integer.parseInt(dateArray[1])
                            if (responseYear == year &&  responseMonth == month){
                                val date = year.toString() + padNumber(month)
                                orders.add(OrderListItem(date, null, it))
                                tradeIdEnd = it.tradeId
                            }else{
                                break
                            }
                        }
                    }
                    if (swipeRefreshLayout.isRefreshing) swipeRefreshLayout.setRefreshing(false)
                    pendingHistories.clear()
                    // While fewer than 10 rows are loaded and retries remain, another page is
                    // fetched, up to 3 times after each reset. Only when that stops are the
                    // spinner hidden, the list redrawn and load more enabled.
                    if (retryCount > 0 && orders.size < 10){
                        --retryCount
                        requestNextPage()
                    } else {
                        if (loadingView.visibility == VISIBLE) {
                            stopLoading(loadingView, listView)
                        }

                        adapter.notifyDataSetChanged()
                        swipeRefreshLayout.setLoadMoreEnabled(true)

                        if (firstLoad) {
                            firstLoad = false
                        }
                        filtered = false
                    }

                }
                // Restores the row click handler that a date pick replaced with a no-op, so rows
                // open details again only after a month summary has arrived.
                listView.setOnItemClickListener { view, position ->
                    val orderListItem = orders[position]
                    if (orderListItem.orderHistories != null) {
                        val args = Bundle().apply {
                            putSerializable("model", orderListItem.orderHistories)
                        }
                        val fragment = TransactionDetailsFragment(args)


                        val userInfo = orderInfoMap[orderListItem.orderHistories?.userId?.toInt()]

                        if (userInfo != null) {
                            fragment.setListener(orderInfoMap[orderListItem.orderHistories?.userId?.toInt()])
                        }
                        presentFragment(fragment)
                    }
                }

            }


            NotificationCenter.walletOrdersChanged -> {
                adapter.notifyDataSetChanged()
            }
            // Order pages for tags 2 and 3. When rows already exist, orders from year/month are
            // appended and advance tradeIdEnd. The first order from another month switches
            // year/month to it and asks for that month's summary instead of finishing. When the
            // list is empty, the batch waits in pendingHistories and the summary for its first
            // order's month is requested, so the header is placed first.
            NotificationCenter.walletOrdersLoaded -> {
                val date = args[1] as? Int
                val arr = args[0] as? MutableList<OrderHistory>
                FileLog.debug("ordersizeFromServer = ${arr?.size}")
                if ((date != null && date == 2) || (date != null && date == 3)){
                    if (arr != null) {
                        // set when every received order belongs to the current month
                        var allMatched = false

                        if (orders.size != 0){
                            allMatched = true

                            for (it in arr){
                                // createTime is split on "-", and the first two fields are parsed
                                // as year and month; for example "2023-05-17 10:00" gives 2023 and
                                // 5.
                                val dateArray = it.createTime.split("-")
                                val responseYear = Integer.parseInt(dateArray[0])
                                val responseMonth = Integer.parseInt(dateArray[1])

                                if (responseYear == year && responseMonth == month){

                                    tradeIdEnd = it.tradeId
                                    val date = year.toString() + padNumber(month)
                                    orders.add(OrderListItem(date, null, it))
                                }else{
                                    year = Integer.parseInt(dateArray[0])
                                    month = Integer.parseInt(dateArray[1])
                                    // The summary request uses the new year/month, so its
                                    // walletMonthSumLoaded appends a header for that month after
                                    // the existing rows. Because orders then holds more than one
                                    // row, pendingHistories is not replayed there.
                                    requestOrderList(RequestKeys.requestType(1248181452L))
                                    allMatched = false
                                    break
                                }

                            }

                            // A batch that stayed within one month ends the loading state here;
                            // otherwise the summary response ends it.
                            if (allMatched) {
                                if (swipeRefreshLayout.isRefreshing) swipeRefreshLayout.setRefreshing(false)
                            }

                        }else{
                            // The first order decides which month gets filled. year/month move to
                            // it, which can differ from the picked month.
                            val dateArray = arr[0].createTime.split("-")
                            //save first order date
                            val monthDetailId = RequestKeys.requestType(1248181452L)
                            year = Integer.parseInt(dateArray[0])
                            month = Integer.parseInt(dateArray[1])
                            pendingHistories.addAll(arr)
                            requestOrderList(monthDetailId)
                        }
                        if (allMatched) {
                            adapter.notifyDataSetChanged()
                            if (loadingView.visibility == VISIBLE) {
                                stopLoading(loadingView, listView)
                            }
                            swipeRefreshLayout.setLoadMoreEnabled(true)
                        }
                    }
                }
            }

            // Tag 2 means there are no further pages, so load more is turned off. An empty list
            // gets a zero summary row labelled with the current date when year or month is 0, or
            // with year/month otherwise, and getItemCount's single-row case then shows the empty
            // view. Tag 3, from a month or type query, continues with requestNextPage.
            NotificationCenter.walletOrdersFinished -> {
                val date = args[0] as? Int
                if (date != null && date == 2) {
                    if (swipeRefreshLayout.isRefreshing) swipeRefreshLayout.setRefreshing(false)
                    swipeRefreshLayout.setLoadMoreEnabled(false)
                    if (orders.size == 0) {
                        val date = if (year == 0 || month == 0){
                            padNumber(month)
                            String.format(LocaleController.getString("YearMonth", R.string.YearMonth),
                                getCurrentYear(),
                                padNumber(getCurrentMonth()))
                        }else{
                            formatYearMonth()
                        }
                        orders.add(OrderListItem(date, MonthSum(0.0, 0.0), null))
                    }
                    stopLoading(loadingView, listView)
                    adapter.notifyDataSetChanged()
                }
                if (date != null && date == 3) {
                    requestNextPage()
                }
            }
            NotificationCenter.walletRequestError -> {
                val type = args[1] as? Int
                // Errors for tags 2 and 3 hide the spinner and refresh indicator. args[2] is the code
                // passed to getErrorMessage.
                if (type != null && (type == 2 || type == 3)){
                    loadingView.visibility = GONE
                    if (swipeRefreshLayout.isRefreshing) swipeRefreshLayout.setRefreshing(false)
                    adapter.notifyDataSetChanged()

                    Toast.makeText(
                        context,
                        getErrorMessage(args[2] as Int),
                        Toast.LENGTH_LONG
                    ).show()
                }

            }
            // Handled exactly like walletRequestError: the spinner and refresh indicator stop and
            // the code in args[2] is shown as a long toast.
            NotificationCenter.walletRequestFailed -> {
                val type = args[1] as? Int
                if (type != null && (type == 2 || type == 3)){
                    loadingView.visibility = GONE
                    if (swipeRefreshLayout.isRefreshing) swipeRefreshLayout.setRefreshing(false)
                    adapter.notifyDataSetChanged()

                    Toast.makeText(
                        context,
                        getErrorMessage(args[2] as Int),
                        Toast.LENGTH_LONG
                    ).show()
                }

            }

        }
    }

    /**
     * Month query with tag 3. The start is the first of year/month, the end is buildQueryDate's
     * first day after the picked month, and no trade id cursor is sent. The id goes to requestId
     * so resetList can cancel it.
     */
    private fun requestMonthOrders() {
        val type = RequestKeys.requestType(3401796361L)
        val endDate = buildQueryDate()
        val startTime = "$year${padNumber(month)}${"01"}"
        val payload = Gson().toJson(ModelReq.OrderPageRequest(
            requestSender().userId,
            startTime,
            endDate,
            getTimezone(),
            orderType,
            0L,
            0L,
            10
        ))
        //send request
        requestId = getWalletRequestManager().sendInputPayment(type, payload, 3)
    }

    /**
     * Plain accessors for the working and picked month and year and for pageState. They change no
     * other state and start no request, so setting them alone does not reload the list.
     */
    fun getMonth(): Int {
        return this.month
    }

    fun getYear(): Int {
        return this.year
    }

    fun setPickedMonth(month: Int) {
        this.pickedMonth = month
    }

    fun setPickedYear(year: Int) {
        this.pickedYear = year
    }

    fun setMonth(month: Int) {
        this.month = month
    }

    fun setYear(year: Int) {
        this.year = year
    }

    fun setPageState(state: Int) {
        this.pageState = state
    }

    fun getPageState(): Int {
        return this.pageState
    }

    fun getPickedMonth(): Int {
        return this.pickedMonth
    }

    fun getPickedYear(): Int {
        return this.pickedYear
    }

    // first day of the month after the picked one
    private fun buildQueryDate(): String {
        // pickedYear 2023 with pickedMonth 5 gives "2023" + padNumber(6) + "01"; pickedMonth 12
        // rolls over to "2024" + padNumber(1) + "01".
        val endDate = if (pickedMonth < 12) "${pickedYear}${padNumber(pickedMonth + 1)}" +
                "${"01"}"
        else "${pickedYear + 1}${padNumber(1)}${"01"}"
        return endDate
    }
    /**
     * Next page with tag 2: no start date, an end date from buildQueryDate, and tradeIdEnd as the
     * cursor, which is 0 right after resetList. The id replaces requestId, so only the latest page
     * request can be cancelled.
     */
    private  fun requestNextPage() {
        FileLog.debug("tradIdEnd:${tradeIdEnd}")
        val firstType = BankTypes.HeadData()
        firstType.setType(3401796361L)
        val qDate = buildQueryDate()
        //send request
        requestId = getWalletRequestManager().sendInputPayment(
                firstType,
                Gson().toJson(ModelReq.OrderPageRequest(
                        requestSender().userId,
                        "",
                        qDate,
                        getTimezone(),
                        orderType,
                        0L,
                        if (tradeIdEnd == 0L) 0L else tradeIdEnd,
                        10
                )),
                2
        )

    }

    /**
     * Type-filtered query with tag 3 over year/month up to buildQueryDate. The cursor is 0 when
     * tradeIdEnd is 0 and year/month is the current month, and tradeIdEnd otherwise. Its
     * walletOrdersFinished goes on to requestNextPage.
     */
    private fun requestOrdersByType(type: Int) : Unit {
        val headType = RequestKeys.requestType(3401796361L)
        val qDate = buildQueryDate()
        //send request
        requestId = getWalletRequestManager().sendInputPayment(headType, Gson().toJson(ModelReq.OrderPageRequest(
                requestSender().userId,
                "$year${padNumber(month)}${"01"}",
                qDate,
                getTimezone(),
                type,
                0L,
                if (tradeIdEnd == 0L && month == getCurrentMonth() && year == getCurrentYear())  0L else tradeIdEnd,
                10
        )),3)


    }

    /**
     * Query with tag 2 for one order type, with empty start and end dates and no cursor. It is the
     * first load when the fragment opens on a non-zero type.
     */
    private fun requestOrdersNoDate(type: Int) : Unit {
        val headType = RequestKeys.requestType(3401796361L)
        buildQueryDate()
        //send request
        requestId = getWalletRequestManager().sendInputPayment(headType, Gson().toJson(ModelReq.OrderPageRequest(
            requestSender().userId,
            "",
            "",
            getTimezone(),
            type,
            0L,
            0L,
            10
        )),2)

    }

    /**
     * Summary request with tag 2 for the current year/month and orderType; the answer arrives as
     * walletMonthSumLoaded. The id goes to detailRequestId, apart from the page request, so both
     * can be cancelled.
     */
    private fun requestOrderList(monthDetailId: BankTypes.HeadData) {
        detailRequestId = getWalletRequestManager().sendInputPayment(monthDetailId,
                Gson().toJson(
                        ModelReq.MonthOrderRequest(
                                requestSender().userId,
                                year ,
                                month ,
                                getTimezone(),
                                    orderType
                        )
                ),
                2
        )
    }

    /**
     * Run by the date picker and filter paths before a new query. It clears the rows and the
     * pending batch, rewinds the cursor, restores the three automatic retries, redraws, and
     * cancels both tracked requests.
     */
    private fun resetList(): Unit {
        orders.clear()
        pendingHistories.clear()
        tradeIdEnd = 0L
        retryCount = 3
        adapter.notifyDataSetChanged()
        requestSender().cancelRequest(requestId, true)
        requestSender().cancelRequest(detailRequestId, true)
    }

    /**
     * YearMonth is a format string filled with year and padNumber(month); it labels summary rows.
     */
    private fun formatYearMonth() = String.format(LocaleController.getString("YearMonth",
            R.string.YearMonth),
            year,
            padNumber(month))

    /**
     * Every button in the sheet runs the same steps with its own code: 0 allView, 1 transferView,
     * 2 readPackView, 3 refundView, 4 rechargeView, 5 withdrawView, 6 and 7 the last two. Each
     * click resets through prepareFilterReload, shows the spinner, stores the code in selectedType
     * and orderType, then calls requestOrdersByType. These codes must stay in step with
     * highlightFilterButton.
     */
    private fun showFilterDialog() {

        val builder = BottomSheet.BottomSheetBuilder(parentActivity,false)

        val filterView = LayoutInflater.from(parentActivity).inflate(
            R.layout.bottom_sheet_money_filter, actionBarLayout, false)
        val typeTitle = filterView.findViewById<TextView>(R.id.selectType)
        val allView = filterView.findViewById<Button>(R.id.allView)
        val transferView = filterView.findViewById<Button>(R.id.transferView)

        val readPackView = filterView.findViewById<Button>(R.id.redView)
        val rechargeView = filterView.findViewById<Button>(R.id.rechargeView)

        val withdrawView = filterView.findViewById<Button>(R.id.withdrawView)
        val refundView = filterView.findViewById<Button>(R.id.refundView)

        val potatoReceipt = filterView.findViewById<Button>(R.id.potatoReceipt)
        val potatoPay = filterView.findViewById<Button>(R.id.potatoPay)


        typeTitle.text = LocaleController.getString("SelectTransactionType", R.string.SelectTransactionType)
        allView.text = LocaleController.getString("MoneyFilterAll", R.string.MoneyFilterAll)
        transferView.text = LocaleController.getString("Transfer", R.string.Transfer)
        rechargeView.text = LocaleController.getString("MoneyFilterRechge", R.string.MoneyFilterRechge)
        withdrawView.text = LocaleController.getString("MoneyFilterWithdraw", R.string.MoneyFilterWithdraw)
        refundView.text = LocaleController.getString("MoneyFilterRefund", R.string.MoneyFilterRefund)
        potatoReceipt.text = LocaleController.getString("receipt", R.string.receipt)
        potatoPay.text = LocaleController.getString("consumption", R.string.consumption)



        //设置自定义view
        builder.apply {

            setCustomView(filterView)
        }

        val dialog = showDialog(builder.create())
        // The buttons are inflated fresh for each sheet, so only the button for selectedType ends
        // up with the selected background.
        highlightFilterButton(allView,
                transferView,
                readPackView,
                rechargeView,
                withdrawView,
                refundView,
                potatoReceipt,
                potatoPay)

        // 设置监听器
        allView.setOnClickListener {
            // prepareFilterReload runs first so the list is empty and year/month are back at the
            // picked values before the query reads them.
            prepareFilterReload(dialog)
            loadingView.visibility = VISIBLE
            loadingView.alpha = 1F
            selectedType = 0
            orderType = 0
            requestOrdersByType(0)

        }

        transferView.setOnClickListener {
            prepareFilterReload(dialog)
            loadingView.visibility = VISIBLE
            loadingView.alpha = 1F
            selectedType = 1
            orderType = 1
            requestOrdersByType(1)

        }

        readPackView.setOnClickListener {
            prepareFilterReload(dialog)
            loadingView.visibility = VISIBLE
            loadingView.alpha = 1F
            selectedType = 2
            orderType = 2
            requestOrdersByType(2)

        }

        refundView.setOnClickListener {
            prepareFilterReload(dialog)
            loadingView.visibility = VISIBLE
            loadingView.alpha = 1F
            selectedType = 3
            orderType = 3
            requestOrdersByType(3)

        }


        rechargeView.setOnClickListener {
            prepareFilterReload(dialog)
            loadingView.visibility = VISIBLE
            loadingView.alpha = 1F
            selectedType = 4
            orderType = 4
            requestOrdersByType(4)

        }


        withdrawView.setOnClickListener {
            prepareFilterReload(dialog)
            loadingView.visibility = VISIBLE
            loadingView.alpha = 1F
            selectedType = 5
            orderType = 5
            requestOrdersByType(5)

        }

        potatoPay.setOnClickListener {
            prepareFilterReload(dialog)
            loadingView.visibility = VISIBLE
            loadingView.alpha = 1F
            selectedType = 6
            orderType = 6
            requestOrdersByType(6)

        }

        potatoReceipt.setOnClickListener {
            prepareFilterReload(dialog)
            loadingView.visibility = VISIBLE
            loadingView.alpha = 1F
            selectedType = 7
            orderType = 7
            requestOrdersByType(7)

        }
    }

    /**
     * Gives every button white text and only the selectedType button the selected shape; codes
     * outside 0 to 7 leave every background as inflated. readPackView's label is set here rather
     * than in showFilterDialog.
     */
    private fun highlightFilterButton(allView: Button, transferView: Button, readPackView: Button, rechargeView: Button, withdrawView: Button, refundView: Button, potatoReceipt: Button, potatoPay: Button) : Unit {
        val filterBg = context.resources.getDrawable(R.drawable.shape_money_filter_selected)
        // highlight selected button
        val textColor = AndroidUtilities.getColor(R.color.white)
        allView.setTextColor(textColor)
        transferView.setTextColor(textColor)
        readPackView.setTextColor(textColor)
        rechargeView.setTextColor(textColor)
        withdrawView.setTextColor(textColor)
        refundView.setTextColor(textColor)
        potatoReceipt.setTextColor(textColor)
        potatoPay.setTextColor(textColor)
        readPackView.text = LocaleController.getString("MoneyFilterReadPack",
                R.string.MoneyFilterReadPack)

        when(selectedType) {
            0 -> allView.setBackground(filterBg)
            1 -> transferView.setBackground(filterBg)
            2 -> readPackView.setBackground(filterBg)
            3 -> refundView.setBackground(filterBg)
            4 -> rechargeView.setBackground(filterBg)
            5 -> withdrawView.setBackground(filterBg)
            6 -> potatoPay.setBackground(filterBg)
            7 -> potatoReceipt.setBackground(filterBg)

            else -> {}
        }
    }

    /**
     * pageState 1 makes onStop repeat the type query, and load more stays off until
     * walletMonthSumLoaded or walletOrdersLoaded turns it back on.
     */
    private fun prepareFilterReload(dialog: Dialog) : Unit {
        dialog.dismiss()
        resetList()

        pageState = 1
        loadingView.visibility = VISIBLE
        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }
        // The month and year go back to the picked month.
        month = pickedMonth
        year = pickedYear
        swipeRefreshLayout.setLoadMoreEnabled(false)

    }

    /**
     * Renders orders directly: summary rows (view type 0) with the month's spending, income and a
     * calendar icon, and order rows (type 1) styled by getOrderStyle.
     */
    inner  class OrderAdapter(
        var context: Context
    ) : RecyclerListView.SelectionAdapter() {

        /**
         * Every row counts as selectable; the click handler itself skips rows without
         * orderHistories.
         */
        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            return true
        }

        /**
         * Also toggles the fragment's empty view and calendar overlay. Exactly one row, a lone
         * summary, shows the empty view and reports 0 items. Any other size, including 0, hides
         * both and reports orders.size; a header plus 4 orders reports 5.
         */
        override fun getItemCount(): Int {
            val size = orders.size
            var temp = if (size == 1) {
                emptyView.visibility = VISIBLE
                dateView.visibility = VISIBLE
                0
            }else {
                emptyView.visibility = GONE
                dateView.visibility = GONE
                FileLog.debug("ordersizeFromAdapter = ${orders.size}")
                orders.size
            }
            return  temp
        }


        /**
         * isEnd takes precedence over content, and a row with neither monthSum nor orderHistories
         * gets -1.
         */
        override fun getItemViewType(position: Int): Int {
            val order = orders[position]
            return if (order.isEnd) {
                2
            }else if (order.monthSum != null) {
                0
            }else if (order.orderHistories != null) {
                1
            }else {
                -1
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val monthOrder = orders[position]
            val  viewType = holder.itemViewType

            // Summary row. Its calendar icon opens the same month picker as the fragment's
            // overlay, with the same April 2019 lower limit and the same reload steps.
            if (viewType == 0) {
                val itemView = holder.itemView
                val timeView = itemView.findViewById<TextView>(R.id.timeView)

                val payView = itemView.findViewById<TextView>(R.id.payView)
                val incomeView = itemView.findViewById<TextView>(R.id.incomeView)
                val dateView = itemView.findViewById<ImageView>(R.id.dateView)
                val payTitleView = itemView.findViewById<TextView>(R.id.payTitleView)
                val incomeTitleView = itemView.findViewById<TextView>(R.id.incomeTitleView)
                dateView.setOnClickListener {

                    val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
                    val datePickerView = LayoutInflater.from(parentActivity)
                        .inflate(R.layout.datepicker, actionBarLayout, false)
                    val monthPicker = datePickerView.findViewById<NumberPicker>(R.id.monthView).also {
                        it.minValue = 1
                        it.maxValue = 12
                        it.selectedTextColor = Color.parseColor("#333333")
                        it.value = if (pickedMonth == 0) getCurrentMonth()
                        else pickedMonth
                    }
                    val yearPicker = datePickerView.findViewById<NumberPicker>(R.id.yearView).also {
                        it.minValue = 2019
                        it.maxValue = getCurrentYear()
                        it.value = pickedYear
                        it.selectedTextColor = Color.parseColor("#333333")
                    }

                    val errorToast = Toast.makeText(
                        parentActivity,
                        LocaleController.getString("EmptyData", R.string.EmptyData),
                        Toast.LENGTH_SHORT,
                    )

                    monthPicker.setOnValueChangedListener { picker, oldVal, newVal ->
                        //过滤无效时间
                        if (oldVal != newVal && yearPicker.value == 2019 && newVal < 4) {
                            errorToast.show()
                            picker.value = 4
                        }
                    }


                    val done = datePickerView.findViewById<Button>(R.id.done).also {
                        it.text = LocaleController.getString("RefreshComplete", R.string.RefreshComplete)
                    }
                    builder.setView(datePickerView)
                    val dialog = builder.create()

                    // drop the top and bottom margins of the dialog content
                    dialog.paramsListener = {
                        it?.topMargin = 0
                        it?.bottomMargin = 0
                    }
                    // Same reset and month query as the overlay picker's done handler. The no-op
                    // item listener keeps rows from opening details until the new summary arrives.
                    done.setOnClickListener {
                        //重置点击回调
                        listView.setOnItemClickListener { view, position -> }
                        //清空已加载的数据
                        resetList()
                        //设置为筛选状态
                        filtered = true

                        pickedMonth = monthPicker.value
                        month = monthPicker.value

                        pickedYear = yearPicker.value
                        year = yearPicker.value

                        pageState = 0
                        dialog.dismiss()

                        //开始查询
                        if (swipeRefreshLayout.isRefreshing) {
                            swipeRefreshLayout.isRefreshing = false
                        }

                        //查询时禁止上滑分页
                        swipeRefreshLayout.setLoadMoreEnabled(false)

                        //查询某月账单记录
                        requestMonthOrders()

                        loadingView.visibility = VISIBLE
                    }

                    showDialog(dialog)
                }
                timeView.setText(monthOrder.key);
                payTitleView.setText(LocaleController.getString("ExpenditureTitle", R.string.ExpenditureTitle));
                // A missing sum shows as 0. out fills the spending field and in fills the income
                // field, each prefixed with ¥.
                payView.setText("¥" + formatAmount(monthOrder.monthSum?.out  ?: 0.toDouble()))
                incomeTitleView.setText(LocaleController.getString("IncomeTitle", R.string.IncomeTitle));
                incomeView.setText("¥" + formatAmount(monthOrder.monthSum?.`in` ?: 0.toDouble()))

                // Only the first summary row shows its calendar icon; INVISIBLE hides it on later
                // headers but keeps their layout space.
                if (position == 0) {
                    dateView.visibility = VISIBLE
                }else{
                    dateView.visibility = INVISIBLE
                }

            }else if (viewType == 1) {
                val itemView = holder.itemView
                val moneyView = itemView.findViewById<TextView>(R.id.moneyView)
                val timeView = itemView.findViewById<TextView>(R.id.timeView)
                val typeView = itemView.findViewById<TextView>(R.id.typeView)


                timeView.setText(formatDate(monthOrder.orderHistories?.createTime ?: ""))
                // 抓取订单color,title配置
                val weight = monthOrder.orderHistories?.orderType ?: 0L
                val status = monthOrder.orderHistories?.status ?: ""

                // 得到 订单配置信息
                val orderStyle = getOrderStyle(weight, status ?: "")
                moneyView.setTextColor(Color.parseColor(orderStyle.first))
                moneyView.setText("${orderStyle.second}" +
                        "${formatAmount(monthOrder.orderHistories?.amount ?: .0)}");
                typeView.setText(orderStyle.third)

            }

        }

        /**
         * Only view types 0 and 1 inflate a layout. Every row gets full width and the px130
         * dimension as its fixed height.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View?
            when (viewType) {
                0 -> {
                    view = LayoutInflater.from(context).inflate(R.layout.money_bag_month,
                            parent,
                            false);

                }
                1 -> {
                    view = LayoutInflater.from(context).inflate(R.layout.money_detail_info_v2,
                            parent,
                            false);
                }
                else -> {
                    view = null
                }
            }

            val params = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimension(R.dimen.px130).toInt())
            view?.setLayoutParams(params);
            return RecyclerListView.ListViewHolder(view)
        }


    }


}
