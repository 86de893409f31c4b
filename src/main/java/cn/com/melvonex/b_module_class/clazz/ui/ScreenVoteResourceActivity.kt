/*
 * Shows the result of a vote question. The activity reads a test id and name from its launching
 * intent and asks the shared view model for the vote detail. When the LiveData answers, it
 * switches the load-state overlay from loading to either success or error. On success, it loads
 * the question content into photoView and binds the options list to VoteResourceAdapter, which
 * draws each option's label, share bar and vote count. Start it through launch so both extras are
 * present.
 */
package cn.com.melvonex.b_module_class.clazz.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import cn.com.melvonex.b_module_class.R
import cn.com.melvonex.b_module_class.clazz.util.TypeFaceUtil
import cn.com.melvonex.b_module_class.clazz.viewmodel.VmClassTrackDetail
import cn.com.dratavo.a_common.app.ext.loadUrl
import cn.com.dratavo.a_common.app.ext.showError
import cn.com.dratavo.a_common.app.ext.showLoading
import cn.com.dratavo.a_common.data.clazz.VoteResultBean
import cn.com.dratavo.a_common.ui.base.BaseActivity

import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import kotlinx.android.synthetic.main.activity_class_track_detail_vote.*

import kotlin.math.roundToInt

class ScreenVoteResourceActivity : BaseActivity<VmClassTrackDetail>() {

    companion object{
        /**
         * Starts the screen with the two extras that initView reads back under the same keys; if a
         * key differs, both values come through empty.
         */
        fun launch(context: Context, testId:String
        , testName:String){
            Intent(context, ScreenVoteResourceActivity::class.java).let{
                it.putExtra("testId", testId)
                it.putExtra("testName", testName)
                context.startActivity(it)
            }
        }
    }

    private lateinit var testId: String
    private lateinit var  testName: String
    private lateinit var  voteResultBean: VoteResultBean

    override fun layoutId(): Int {
        return R.layout.activity_class_track_detail_vote
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A missing extra falls back to an empty string, so both lateinit fields are set before
        // the request is sent.
        testId = intent?.getStringExtra("testId")?:""
        testName = intent?.getStringExtra("testName")?:""
        initTitleBar(testName)
        initLoadSir(photoView)
        // Loading is shown before the request so that the observer can later replace it with
        // success or error.
        loadservice.showLoading()
        mViewModel.getClassRecordTrackDetail4Vote(testId)
    }

    override fun createObserver() {
        super.createObserver()
        mViewModel.trackDetailVoteLiveData.observe(this, Observer { data ->
            if (data.isSuccess && data.data!=null) {
                // Stored before updateUI because updateUI reads every value from this field; the
                // null check above keeps the non-null assertion from throwing.
                this.voteResultBean = data.data!!
                loadservice.showSuccess()
                updateUI()
            }else{
                loadservice.showError()
            }
        })
    }

    private fun updateUI() {
        photoView.loadUrl(voteResultBean.ques_content)
        answerLL.visibility = View.VISIBLE
        rv_options.adapter = VoteResourceAdapter(voteResultBean.choose_item_list, voteResultBean.ques_type)

        val leftMargin = SizeUtils.dp2px(22f)
        val rightMargin = SizeUtils.dp2px(16f)
    }

    /**
     * Binds one row per choice; type comes from ques_type and decides how the labels are drawn.
     */
    class VoteResourceAdapter(
        data: MutableList<VoteResultBean.ChooseItemListBean>,
        private val type:Int)
        : BaseQuickAdapter<VoteResultBean.ChooseItemListBean, BaseViewHolder>(
        R.layout.bank_class_resource_vote_item,data) {
        override fun convert(
            helper: BaseViewHolder,
            item: VoteResultBean.ChooseItemListBean
        ) {
            val tv = helper.getView<TextView>(R.id.tv_option)

            // For type 3, every row except the last gets a fixed string drawn with the icon font
            // at 16dp: the first row gets the right mark and the others get the error mark. The
            // last row, and all rows of other types, show the item's own name.
            if(type == 3 && helper.layoutPosition!=data.size-1){
                tv.text = context.resources.getString(if(helper.layoutPosition==0)
                    R.string.answer_judge_right else R.string.answer_judge_error)
                tv.typeface = TypeFaceUtil.getIconFontTypeface(context)
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            }else{
                tv.text = item.name
            }

            val pb = helper.getView<ProgressBar>(R.id.pb_count)
            val space = helper.getView<View>(R.id.space)
            // A 1x1 marker view is pinned to all four edges of the bar, so horizontalBias slides
            // it along the bar's width to the end of the filled part.
            val params = ConstraintLayout.LayoutParams(1,1)
            params.startToStart = pb.id
            params.endToEnd = pb.id
            params.topToTop = pb.id
            params.bottomToBottom = pb.id
            // The last row, and any row whose rate is zero or negative, gets a 1 percent grey stub
            // with grey count text, so an empty bar still shows a sliver.
            if(helper.layoutPosition==data.size-1 || item.applyRate<=0){
                pb.progress = 1
                params.horizontalBias = 0.01f
                space.layoutParams = params
                pb.progressDrawable = ContextCompat.getDrawable(
                    context, R.drawable.progress_vote_grey)
                helper.setTextColor(R.id.tv_count,
                    ContextCompat.getColor(context, R.color.color_999999))
            }else{
                // The rate is taken as a percentage: 37.6 rounds to 38, giving progress 38 and a
                // marker bias of 0.38.
                pb.progress = item.applyRate.roundToInt()
                params.horizontalBias = item.applyRate.roundToInt()/100f
                space.layoutParams = params
                pb.progressDrawable = ContextCompat.getDrawable(
                    context, R.drawable.progress_vote_green)
                helper.setTextColor(R.id.tv_count,
                    ContextCompat.getColor(context, R.color.color_3eb296))
            }

            helper.setText(R.id.tv_count, item.applyCount.toString())
        }
    }
}
