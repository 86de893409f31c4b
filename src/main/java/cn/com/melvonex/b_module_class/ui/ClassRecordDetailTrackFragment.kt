/*
 * Shows one class record's detail screen: a timeline list of interaction rows under two header
 * views, the first holding a replay player, a video picker and an empty-state placeholder, the
 * second showing the class duration. initView reads the record from the arguments and calls
 * reqTrackList, which asks the view model for page 1 of the track list and for the replay info.
 * Pull-to-refresh repeats that, and reaching the list footer requests further pages. The observers
 * in createObserver feed handlerVideoReview and handlerTrackList, which share pageIndex, pageCount
 * and isEnd with the paging logic in reqTrackList. The playing video index lives in currentVideo,
 * which ClassRecordVideoAdapter reads for its highlight and onAutoComplete advances.
 */
package cn.com.melvonex.b_module_class.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.com.melvonex.b_module_class.R
import cn.com.melvonex.b_module_class.ui.video.LandLayoutVideoRecord
import cn.com.melvonex.b_module_class.viewmodel.VmClassRecordDetail
import cn.com.dratavo.a_common.app.ext.showEmpty
import cn.com.dratavo.a_common.app.ext.showLoading
import cn.com.dratavo.a_common.app.ext.showNetError
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.app.widget.recyclerview.CustomLoadMoreViewSmall
import cn.com.dratavo.a_common.data.model.bean.ClassRecordBean
import cn.com.dratavo.a_common.data.model.bean.ClassRecordLiveReview
import cn.com.dratavo.a_common.data.model.bean.ClassRecordTrackBean
import cn.com.dratavo.a_common.data.model.bean.ClassRecordTrackPageBean
import cn.com.dratavo.a_common.data.model.bean.LiveReviewBean
import cn.com.dratavo.a_common.ui.base.BaseFragment

import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer

import kotlinx.android.synthetic.main.fragment_class_record_detail_track.*

import me.hgj.jetpackmvvm.ext.view.setOnClickListenerNoRepeat
import me.hgj.jetpackmvvm.network.NetworkUtil

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

class ClassRecordDetailTrackFragment : BaseFragment<VmClassRecordDetail>() {
    /**
     * Must be passed under the "classRecord" argument key before initView runs; its courseRecordId
     * keys every request.
     */
    private lateinit var classRecord: ClassRecordBean
    private lateinit var classRecordAdapter: BaseQuickAdapter<ClassRecordTrackBean, BaseViewHolder>
    /**
     * Last page received; reset to 1 on refresh, raised before a load-more request and rolled back
     * if that request fails.
     */
    private var pageIndex = 1
    private lateinit var detailPlayer: LandLayoutVideoRecord
    private lateinit var rvVideo: RecyclerView
    /**
     * Index into the replay video list of the video in the player; public so
     * ClassRecordVideoAdapter can highlight that row.
     */
    var currentVideo = 0
    private lateinit var headerView: View
    private lateinit var headerView2: View
    /**
     * Passed to the track adapter as its data list and edited in place by handlerTrackList before
     * notifyDataSetChanged.
     */
    private var classRecordList = arrayListOf<ClassRecordTrackBean>()
    private lateinit var llEmptyVideo: View
    private lateinit var ivEmptyVideo: ImageView
    private lateinit var tvEmptyVideo: TextView
    /**
     * Kept so onAutoComplete can find the video after the one that just ended.
     */
    private var classRecordLiveReview: ClassRecordLiveReview? = null
    /**
     * Set once a video is prepared; onDestroy releases the player only then.
     */
    private var isPlay: Boolean = false
    private var isPause: Boolean = false
    private var orientationUtils: OrientationUtils? = null

    override fun layoutId(): Int {
        return R.layout.fragment_class_record_detail_track
    }

    override fun initView(savedInstanceState: Bundle?) {
        classRecord = arguments?.getSerializable("classRecord") as ClassRecordBean

        initAdapter()
        recycleView.adapter = classRecordAdapter
        initLoadSir(recycleView)
        swipeRefresh.setOnRefreshListener {
            reqTrackList()
        }
        // The loading page stays until the first track response calls showSuccess or showEmpty.
        loadservice.showLoading()
        reqTrackList()
    }

    private fun initAdapter() {
        class ClassRecordTrackAdapter(
            layoutId: Int,
            datas: ArrayList<ClassRecordTrackBean>
        ) : BaseQuickAdapter<ClassRecordTrackBean, BaseViewHolder>(
            layoutId,
            datas
        ), LoadMoreModule {
            /**
             * Types in detailTypes render as name, bold title and extra text; types in fileTypes
             * list course names; all others use a single name string.
             */
            val detailTypes = listOf(3, 5, 9, 19)
            val fileTypes = listOf(4, 10, 17, 20, 21)
            override fun convert(holder: BaseViewHolder, item: ClassRecordTrackBean) {
                // Both headers come first, so layoutPosition counts them; the top line is hidden
                // only when the position is at most the smaller of 1 and the item count.
                holder.setVisible(
                    R.id.line_top,
                    holder.layoutPosition > 1.coerceAtMost(data.size)
                )
                // isEnd is the fragment's field, so the bottom connector stays on every row while
                // more pages remain.
                holder.setVisible(
                    R.id.line_bottom,
                    holder.layoutPosition < data.size || !isEnd
                )
                holder.setText(R.id.tv_time, item.interactionTime)
                holder.setText(R.id.tv_event, item.eventTypeName)
                // Runs before the local-prefixed fields below are read.
                item.handlerData()
                val span = SpanUtils.with(holder.getView<TextView>(R.id.tv_name))
                val type = item.interactionType
                if (detailTypes.contains(type)) {
                    span.append(item.interactionTypeName)
                    // Type 19 skips the dash and bold title and goes straight to the extra text.
                    if (type != 19) {
                        span.append("-").append(item.localTitleStr).setBold()
                    }
                    span.append(item.localExtStr)
                } else if (fileTypes.contains(type)) {
                    span.append(item.interactionTypeName)
                    // Each course name goes on its own line in bold.
                    item.courseNames.forEach {
                        span.append("\n").append(it).setBold()
                    }
                } else {
                    span.append(item.localInteractionTypeName)
                }
                // create() writes the built text into tv_name.
                span.create()
            }
        }
        classRecordAdapter = ClassRecordTrackAdapter(R.layout.fragment_class_record_detail_track_item, classRecordList)

        /*positoin=0，track列表的header*/
        headerView =
            LayoutInflater.from(context).inflate(R.layout.fragment_class_record_detail_head, null, false)
        // Player, picker and placeholder are looked up once here and reused by handlerVideoReview
        // and updateVideoPlayer.
        detailPlayer = headerView.findViewById(R.id.detailPlayer)
        rvVideo = headerView.findViewById(R.id.rv_video)
        llEmptyVideo = headerView.findViewById(R.id.ll_empty_video)
        ivEmptyVideo = headerView.findViewById(R.id.iv_empty_video)
        tvEmptyVideo = headerView.findViewById(R.id.tv_empty_video)
        classRecordAdapter.addHeaderView(headerView)
        /*position=1，track列表的header*/
        headerView2 = LayoutInflater.from(context)
            .inflate(R.layout.fragment_class_record_detail_track_head, null, false)
        classRecordAdapter.addHeaderView(headerView2)

        // Fires when the list reaches the footer; reqTrackList(true) decides whether another page
        // exists.
        classRecordAdapter.loadMoreModule.setOnLoadMoreListener {
            reqTrackList(true)
        }
        val customLoadMoreView = CustomLoadMoreViewSmall(R.layout.layout_list_foot_view_track)
        classRecordAdapter.loadMoreModule.loadMoreView = customLoadMoreView
    }

    private fun reqTrackList(loadMore: Boolean = false) {
        // Without a network no request is sent: a failed load-more can be retried from the footer,
        // while a refresh or first load swaps the list for the network-error page.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            if (loadMore) {
                ToastUtil.showShort(getString(R.string.network_error))
                classRecordAdapter.loadMoreModule.loadMoreFail()
            } else {
                loadservice.showNetError()
            }
            swipeRefresh.isRefreshing = false
            return
        }
        if (!loadMore) {
            pageIndex = 1
            // Load-more is off while page 1 is in flight; handlerTrackList turns it back on.
            classRecordAdapter.loadMoreModule.isEnableLoadMore = false
            //请求数据
            mViewModel.getClassRecordTrackList(classRecord.courseRecordId, pageIndex)
            // Replay info is fetched only on a refresh, never on load-more.
            mViewModel.getClassRecordLiveReview(classRecord.courseRecordId)
        } else {
            // A load-more during pull-to-refresh is dropped, and refresh is disabled while a page
            // loads; the track observer enables it again.
            if (swipeRefresh.isRefreshing) {
                return
            }
            swipeRefresh.isEnabled = false
            // Example: pageCount 3 and pageIndex 2 requests page 3; at pageIndex 3 the footer
            // shows its end state. pageCount is 0 until a page arrives, so load-more before that
            // ends at once.
            if (pageCount > pageIndex) {
                pageIndex += 1
                mViewModel.getClassRecordTrackList(classRecord.courseRecordId, pageIndex)
            } else {
                swipeRefresh.isEnabled = true
                classRecordAdapter.loadMoreModule.loadMoreEnd()
            }
        }
    }

    /**
     * True when the last page received is the final one; read by the adapter's bottom-line rule.
     */
    private var isEnd = false
    private var pageCount = 0

    @SuppressLint("SetTextI18n")
    override fun createObserver() {
        super.createObserver()
        mViewModel.liveReviewLiveData.observe(this) {
            // Without usable replay data the whole first header, player included, is hidden.
            if (it == null || !it.isSuccess || it.data == null) {
                headerView.visibility = GONE
            } else {
                classRecordLiveReview = it.data!!
                handlerVideoReview(it.data!!)
            }
        }
        mViewModel.classRecordTrackLiveData.observe(this) {
            swipeRefresh.isRefreshing = false
            swipeRefresh.isEnabled = true
            if (it == null || !it.isSuccess) {
                // A failed later page rolls pageIndex back so the footer's retry asks for the same
                // page; a failed first page shows the empty page with the error message.
                if (pageIndex > 1) {
                    pageIndex--
                    classRecordAdapter.loadMoreModule.loadMoreFail()
                } else {
                    loadservice.showEmpty(it.errorMsg)
                }
                return@observe
            } else {
                // Duration is taken only from page 1 responses.
                if (pageIndex == 1 && !TextUtils.isEmpty(it.data?.classDuration)) {
                    headerView2.findViewById<TextView>(R.id.tv_class_time).text = "上课时长：" + it.data?.classDuration
                }
                handlerTrackList(it.data?.page)
                loadservice.showSuccess()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun handlerVideoReview(classRecordLiveReview: ClassRecordLiveReview) {
        // Starts from the empty state each time, so a refresh that returns no videos hides the
        // player and picker again.
        headerView.visibility = VISIBLE
        detailPlayer.visibility = GONE
        rvVideo.visibility = GONE
        llEmptyVideo.visibility = VISIBLE
        // State 1 with a null or empty list falls to the else branch and shows the no-replay
        // message.
        if (classRecordLiveReview.state == 1 && classRecordLiveReview.videoList?.isNotEmpty() == true) {//有视频
            detailPlayer.visibility = VISIBLE
            llEmptyVideo.visibility = GONE

            // The first video loads and starts playing right away.
            updateVideoPlayer(classRecordLiveReview.videoList!![0])

            // The picker appears only for two or more videos.
            if (classRecordLiveReview.videoList!!.size > 1) {
                val videoAdapter = ClassRecordVideoAdapter(this,
                    R.layout.fragment_class_record_detail_head_item,
                    classRecordLiveReview.videoList!!
                )
                // The video adapter has no headers, so the click position equals the
                // layoutPosition it compares with currentVideo.
                videoAdapter.setOnItemClickListener { _, _, position ->
                    currentVideo = position
                    updateVideoPlayer(classRecordLiveReview.videoList!![position])
                    videoAdapter.notifyDataSetChanged()
                }
                rvVideo.visibility = VISIBLE
                rvVideo.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                rvVideo.adapter = videoAdapter
                videoAdapter.notifyDataSetChanged()
            }
        } else {
            if (classRecordLiveReview.state == 3) {//视频已过期，无法查看回放
                tvEmptyVideo.text = "视频已过期，无法查看回放"
                ivEmptyVideo.setImageResource(R.mipmap.ic_video_empty_3)
            } else {
                tvEmptyVideo.text = if (classRecordLiveReview.state == 2) {//视频生成中，请稍后再查看
                    ivEmptyVideo.setImageResource(R.mipmap.ic_video_empty_2)
                    "视频生成中，请稍后再查看"
                } else {//该课堂暂无可回放的视频
                    ivEmptyVideo.setImageResource(R.mipmap.ic_video_empty_0)
                    "该课堂暂无可回放的视频"
                }
            }
        }
    }

    private fun handlerTrackList(trackPageBean: ClassRecordTrackPageBean?) {
        // No records: the list becomes a single blank item and paging stops.
        if (trackPageBean == null || trackPageBean.recordCount == 0) {//为空
            classRecordList.clear()
            classRecordList.add(ClassRecordTrackBean())
            classRecordAdapter.loadMoreModule.isEnableLoadMore = false
            classRecordAdapter.notifyDataSetChanged()
            return
        }
        if (pageIndex == 1) {//第1页
            classRecordList.clear()
        }
        // Cancelled interactions are dropped, so a page can add fewer rows than it returned.
        trackPageBean.data.forEach {
            if(!it.isCancel){//已取消的互动，过滤掉
                classRecordList.add(it)
            }
        }
        classRecordAdapter.notifyDataSetChanged()
        // Paging state comes from the response rather than from the requested page.
        pageIndex = trackPageBean.pageIndex
        pageCount = trackPageBean.pageCount
        isEnd = pageIndex == pageCount
        // Example: pageIndex 3 and pageCount 3 set isEnd but still complete and enable load-more;
        // the next footer trigger reaches reqTrackList, where pageCount > pageIndex fails and
        // loadMoreEnd is shown.
        if (pageIndex <= pageCount) {
            classRecordAdapter.loadMoreModule.loadMoreComplete()
            classRecordAdapter.loadMoreModule.isEnableLoadMore = true
        } else {
            classRecordAdapter.loadMoreModule.loadMoreEnd()
        }
    }

    private fun getCurPlay(): GSYVideoPlayer? {
        // While fullscreen, options and play calls go to the full-window player, otherwise to the
        // inline one.
        return if (detailPlayer.fullWindowPlayer != null) detailPlayer.fullWindowPlayer else detailPlayer
    }

    private fun updateVideoPlayer(liveReviewBean: LiveReviewBean, autoPlay: Boolean = true) {
        // Sets the ExoPlayer kernel on the library-wide PlayerFactory before each video is built.
        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)//EXOPlayer内核
        // A new OrientationUtils per video, disabled so rotation happens only through
        // resolveByClick.
        orientationUtils = OrientationUtils(mActivity as Activity, detailPlayer)
        orientationUtils?.isEnable = false
        getCurPlay()?.run {
            val builder = GSYVideoOptionBuilder()
            builder.setRotateViewAuto(false)//是否根据视频尺寸，自动选择竖屏全屏或者横屏全屏，注意显示问题
                .setLockLand(false)//是否锁定屏幕，默认全屏是否锁定屏幕方向
                .setIsTouchWiget(false)//设置是否可以滑动调整
                .setIsTouchWigetFull(true)//设置全屏模式下是否可以滑动调整
                .setShowFullAnimation(false) //全屏动画
                .setDismissControlTime(5000)//设置控制栏展示时间
                .setVideoTitle(liveReviewBean.videoName)
                .setUrl(liveReviewBean.videoUrl)
                .setVideoAllCallBack(object : GSYSampleCallBack() {//设置回调
                    override fun onPrepared(url: String?, vararg objects: Any?) {
                        super.onPrepared(url, *objects)
                        isPlay = true
                    }

                    override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
                        super.onQuitFullscreen(url, *objects)
                        orientationUtils?.backToProtVideo()//全屏按钮返回竖屏
                    }

                    // Example: with 3 videos and currentVideo 1, index 2 plays next; at index 2
                    // the check fails and playback stops.
                    override fun onAutoComplete(url: String?, vararg objects: Any?) {
                        super.onAutoComplete(url, *objects)
                        //播放自动完成，尝试播放下一个
                        if (currentVideo < classRecordLiveReview?.videoList?.size!! - 1) {
                            currentVideo++
                            updateVideoPlayer(classRecordLiveReview?.videoList!![currentVideo])
                            rvVideo.adapter?.notifyDataSetChanged()
                        }
                    }
                })
                .setLockClickListener { _, _ -> }//设置锁屏点击监听
                .build(this)
        }
        // Rotates through orientationUtils first, then opens the full-window player.
        getCurPlay()?.fullscreenButton?.setOnClickListenerNoRepeat {
            orientationUtils?.resolveByClick()//根据手机旋转设置，相应处理是否横屏

            getCurPlay()?.startWindowFullscreen(mActivity, true, true)
        }
        // autoPlay defaults to true, so every caller here starts playback.
        if (autoPlay) {
            getCurPlay()?.startPlayLogic()
        }
    }

    override fun onPause() {
        detailPlayer.currentPlayer.onVideoPause()
        super.onPause()
        isPause = true
    }

    override fun onResume() {
        detailPlayer.currentPlayer.onVideoResume(false)
        super.onResume()
        isPause = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Release only after a video was prepared; the orientation listener is released
        // regardless.
        if (isPlay) {
            detailPlayer.currentPlayer.release()
        }
        orientationUtils?.releaseListener()
    }
}
