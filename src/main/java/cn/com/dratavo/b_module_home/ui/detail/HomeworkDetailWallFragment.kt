/*
 * Shows a list of question entries for one homework, with a header of two counts and a two-title
 * tab strip. A homework arrives on a LiveBus channel, is stored, and triggers a view-model
 * request. The result is split into two groups by question subtype. `updateList` then copies one
 * or both groups into the list the adapter was built on, so the adapter always draws
 * `homeWorkWallSeqList`. A second channel carries a tapped user entry; the fragment flattens every
 * user across the shown entries and opens an image viewer at that user's position.
 */
package cn.com.dratavo.b_module_home.ui.detail

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.SimpleItemAnimator

import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.ext.showToast
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.EmptyCallback
import cn.com.dratavo.a_common.data.model.bean.HomeWorkWallBean
import cn.com.dratavo.a_common.data.model.bean.HomeWorkWallSeqBean
import cn.com.dratavo.a_common.data.model.bean.HomeWorkWallSeqUserBean
import cn.com.dratavo.a_common.data.model.bean.ImageCombineWrapperBean
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.PreOrNextHomework
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.a_common.ui.base.ImageCombineActivity
import cn.com.dratavo.b_module_home.R
import cn.com.dratavo.b_module_home.adapter.HomeworkDetailWallAdapter
import cn.com.dratavo.b_module_home.viewmodel.VmHomeworkWall

import com.kingja.loadsir.callback.SuccessCallback

import kotlinx.android.synthetic.main.fragment_homework_detail_wall.*
import kotlinx.android.synthetic.main.fragment_homework_detail_wall_header.view.*

import me.hgj.jetpackmvvm.network.NetworkUtil

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class HomeworkDetailWallFragment : BaseFragment<VmHomeworkWall>() {
    /**
     * The last homework received from the bus; pull-to-refresh reuses it, and no request is sent
     * while it is null.
     */
    private var preOrNextHomework: PreOrNextHomework? = null

    private lateinit var headerView: View

    private lateinit var tagView: View

    private lateinit var magicIndicator: MagicIndicator

    /**
     * The selected tab: 0 picks `homeWorkWallSeqList1`, any other value picks
     * `homeWorkWallSeqList2`. It is kept across reloads, so a refresh keeps the chosen tab.
     */
    private var tabIndex = 0

    private var fragmentContainerHelper: FragmentContainerHelper? = null

    override fun layoutId(): Int = R.layout.fragment_homework_detail_wall

    /**
     * The adapter keeps this same instance, so it must be changed in place (clear/addAll) and
     * never reassigned.
     */
    private val homeWorkWallSeqList = ArrayList<HomeWorkWallSeqBean>()

    /**
     * Entries whose `subQuestionTypeId` is "1".
     */
    private val homeWorkWallSeqList1 = ArrayList<HomeWorkWallSeqBean>()

    /**
     * Entries with any other `subQuestionTypeId`.
     */
    private val homeWorkWallSeqList2 = ArrayList<HomeWorkWallSeqBean>()

    /**
     * Tab captions; index 0 goes with group 1 and index 1 with group 2.
     */
    private val titles = arrayOf("课外任务", "课堂练习")

    /**
     * Must run before `createObserver` delivers data, because the observers use
     * `homeworkWallAdapter`, `headerView` and `tagView`, which are only assigned here.
     */
    override fun initView(savedInstanceState: Bundle?) {
        initLoadSir(
            recycleView,
            "暂无优秀答案和典型错误哦"
        )

        swipeRefresh.setOnRefreshListener {
            reqHomeworkList()
        }

        // The adapter keeps the backing list, so `updateList` can refresh it by editing that list
        // and calling `notifyDataSetChanged`.
        homeworkWallAdapter = HomeworkDetailWallAdapter(homeWorkWallSeqList)

        homeworkWallAdapter.setOnItemClickListener { adapter, view, position ->

        }

        recycleView.adapter = homeworkWallAdapter

        (recycleView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // Inflated with no parent, so the adapter places it as the list header.
        headerView = LayoutInflater.from(context).inflate(
            R.layout.fragment_homework_detail_wall_header,
            null,
            false
        )

        // This tab container is shown or hidden by `updateList`, depending on whether both groups
        // have entries.
        tagView = headerView.findViewById(R.id.ll_group_tab)

        magicIndicator = headerView.findViewById(R.id.group_magic_indicator)

        homeworkWallAdapter.addHeaderView(headerView)

        // Runs after `magicIndicator` is assigned above, because `initTab` reads it.
        initTab()
    }

    private fun initTab() {
        // The navigator builds one title view per entry in `titles` and one line indicator beneath
        // them.
        val commonNavigator = CommonNavigator(mActivity)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int = titles.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val commonPagerTitleView = CommonPagerTitleView(context)
                commonPagerTitleView.setContentView(R.layout.fragment_homework_detail_wall_tab)
                val titleText = (commonPagerTitleView.findViewById(R.id.tv_value)) as TextView
                titleText.text = titles[index]

                commonPagerTitleView.onPagerTitleChangeListener =
                    object : CommonPagerTitleView.OnPagerTitleChangeListener {

                        override fun onSelected(index: Int, totalCount: Int) {
                            titleText.setTextColor(ContextCompat.getColor(context, R.color.black))
                        }

                        override fun onDeselected(index: Int, totalCount: Int) {
                            titleText.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.color_b2b2b2
                                )
                            )
                        }

                        override fun onLeave(
                            index: Int,
                            totalCount: Int,
                            leavePercent: Float,
                            leftToRight: Boolean
                        ) {

                        }

                        override fun onEnter(
                            index: Int,
                            totalCount: Int,
                            enterPercent: Float,
                            leftToRight: Boolean
                        ) {
                        }
                    }

                // A click moves the indicator through the helper and saves the index. It then
                // rebuilds the list from the stored groups without a new request.
                commonPagerTitleView.setOnClickListener {
                    fragmentContainerHelper?.handlePageSelected(index)
                    tabIndex = index
                    updateList()
                }
                return commonPagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // In exact mode the line uses the fixed `lineWidth` of 32dp rather than the
                // title's width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = UIUtil.dip2px(context, 4.0).toFloat()
                indicator.lineWidth = UIUtil.dip2px(context, 32.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 2.0).toFloat()
                indicator.setColors(
                    ContextCompat.getColor(
                        context!!,
                        R.color.colorPrimary
                    )
                )
                return indicator
            }
        }
        magicIndicator.navigator = commonNavigator
        // The helper is created only here; the click handler's safe call covers clicks made before
        // this point.
        fragmentContainerHelper = FragmentContainerHelper(magicIndicator)
    }

    /**
     * Starts a reload. It is called from pull-to-refresh and from each homework event; the result
     * comes back through `homeWorkWallData`.
     */
    private fun reqHomeworkList() {
        val hasNetwork = NetworkUtil.isNetworkAvailable(activity)
        // When offline it shows a toast, stops the spinner and returns, so no request is made.
        if (!hasNetwork) {
            ToastUtil.showShort(getString(R.string.network_error))
            swipeRefresh.isRefreshing = false
            return
        }
        swipeRefresh.isRefreshing = true
        // No request is sent until a homework has arrived on the bus.
        preOrNextHomework?.let {
            mViewModel.homeworkWallList(it)
        }
    }

    override fun createObserver() {
        // Each non-null homework replaces the stored one and starts a reload at once.
        LiveBus.get().subscribe("homework_detail_req_wall", PreOrNextHomework::class.java)
            .observe(this) {
                if (it != null) {
                    preOrNextHomework = it
                    reqHomeworkList()
                }
            }
        // A tapped user entry opens the image viewer over every user in the shown list, not only
        // the tapped one.
        LiveBus.get().subscribe("homework_detail_wall_detail", HomeWorkWallSeqUserBean::class.java)
            .observe(this) {
                selectedBean ->
                if (selectedBean != null) {
                    // Counts users across all entries; it starts at -1 so the first user gets 0.
                    // If no user equals the tapped one, `targetIndex` stays 0.
                    var userItemIndex = -1
                    var targetIndex = 0
                    val tipLists = arrayListOf<String>()
                    val imageUrlLists = arrayListOf<ArrayList<String>>()
                    // Example: entry A has two users and entry B has one. Tapping B's user gives
                    // indices 0, 1, 2, so `targetIndex` is 2. The three tip and image lists stay
                    // aligned by that same index.
                    homeWorkWallSeqList.forEach {
                        seq ->
                        seq.userList.forEach {
                            userItem ->
                            userItemIndex++
                            if (selectedBean == userItem) {
                                targetIndex = userItemIndex
                            }
                            // An evaluation of "1" puts the user's name in the tip; any other
                            // value uses one fixed label.
                            val identify = if (userItem.evaluation == "1") {
                                "优秀答案：${userItem.userName}"
                            } else {
                                "典型错误"
                            }
                            tipLists.add("${seq.questionNumber}（${identify}）")
                            val listImage = arrayListOf<String>()
                            // Each image list holds the entry's paper URLs, if any, followed by
                            // this user's snapshot, so the snapshot always comes last.
                            seq.paperUrls?.let {
                                paperUrlList ->
                                if (paperUrlList.isNotEmpty()) {
                                    listImage.addAll(paperUrlList)
                                }
                            }
                            listImage.add(userItem.snapshotUrl)
                            imageUrlLists.add(listImage)
                        }
                    }
                    // Sends the flattened lists and the starting position together to the image
                    // viewer.
                    ImageCombineActivity.launch(mActivity, ImageCombineWrapperBean(targetIndex, tipLists, imageUrlLists))
            }
        }

        // Every response stops the spinner and enables pull-to-refresh again, whether it succeeded
        // or failed.
        mViewModel.homeWorkWallData.observe(viewLifecycleOwner) {
                swipeRefresh.isRefreshing = false
                swipeRefresh.isEnabled = true
                if (it.isSuccess && it.result != null) {
                    val result: HomeWorkWallBean? = it.result
                    result?.let {
                        headerView.tv_right.text = it.excellent
                        headerView.tv_wrong.text = it.wrong
                        // All three lists are cleared before grouping, so an earlier result never
                        // mixes with the new one.
                        homeWorkWallSeqList.clear()
                        homeWorkWallSeqList1.clear()
                        homeWorkWallSeqList2.clear()
                        // An empty question list shows the empty page and stops here, without
                        // grouping or calling `updateList`.
                        if (it.questionList.isEmpty()) {
                            loadservice.showCallback(EmptyCallback::class.java)
                            return@let
                        }
                        // Example: subtypes "1", "2", "1" put two entries in group 1 and one in
                        // group 2. Both groups then have entries, so the tabs appear.
                        it.questionList.forEach { seqItem ->
                            if (seqItem.subQuestionTypeId == "1") {
                                homeWorkWallSeqList1.add(seqItem)
                            } else {
                                homeWorkWallSeqList2.add(seqItem)
                            }
                        }
                        // `updateList` runs before the success page is shown, so the list is
                        // already filled when it becomes visible.
                        updateList()
                        loadservice.showCallback(SuccessCallback::class.java)
                    }
                } else {
                    showToast(it.errorMsg)
                    loadservice.showCallback(EmptyCallback::class.java)
                }
            }
    }

    /**
     * Rebuilds the shown list from the two groups, using `tabIndex` only when both groups have
     * entries.
     */
    private fun updateList() {
        homeWorkWallSeqList.clear()
        // Tabs appear only when both groups have entries; only then does `tabIndex` choose between
        // them.
        if (homeWorkWallSeqList1.isNotEmpty() && homeWorkWallSeqList2.isNotEmpty()) {
            // show tab
            tagView.visibility = View.VISIBLE
            if (tabIndex == 0) {
                homeWorkWallSeqList.addAll(homeWorkWallSeqList1)
            } else {
                homeWorkWallSeqList.addAll(homeWorkWallSeqList2)
            }
            homeworkWallAdapter.notifyDataSetChanged()
        } else {
            // hide tab
            tagView.visibility = View.GONE
            // With the tabs hidden, at most one group has entries, so this adds that group or
            // nothing. `tabIndex` is ignored here.
            if (homeWorkWallSeqList1.isNotEmpty()) {
                homeWorkWallSeqList.addAll(homeWorkWallSeqList1)
            }
            if (homeWorkWallSeqList2.isNotEmpty()) {
                homeWorkWallSeqList.addAll(homeWorkWallSeqList2)
            }
            homeworkWallAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Assigned in `initView`; reading it earlier throws, because it is `lateinit`.
     */
    private lateinit var homeworkWallAdapter: HomeworkDetailWallAdapter
}
