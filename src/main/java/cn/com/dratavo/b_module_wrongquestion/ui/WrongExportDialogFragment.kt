/*
 * Shows a dialog that summarizes a wrong-question export and starts it. The caller's arguments
 * supply the question ids, lesson id, mastery status, knowledge points and total count, and these
 * are read before the view model and observer are set up. The quantity selector and the answer
 * switch keep updating pageSize and containsAnswer. Export sends their current values to the view
 * model. The observer then reacts to the result: success dismisses the dialog and opens the export
 * record screen, and failure shows the error message.
 */
package cn.com.dratavo.b_module_wrongquestion.ui

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Switch
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.app.widget.amountview.AmountView
import cn.com.dratavo.a_common.data.model.bean.TopicListData
import cn.com.dratavo.b_module_wrongquestion.R
import cn.com.dratavo.b_module_wrongquestion.viewmodel.VmExportWrongNoteList

import com.blankj.utilcode.util.CollectionUtils

import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat

/**
 * @dec 导出弹窗
 */
class WrongExportDialogFragment : DialogFragment() {

    //整理导出参数
    private var mTopicsId = ArrayList<String>()  //题目id
    /**
     * Sent with the export request, and on success passed to the record screen under the key
     * "data".
     */
    private var mLessonId = "" //章节id
    /**
     * 0 is shown as not mastered in grey; any other value is shown as mastered in green.
     */
    private var mMasterStatus = 0 //掌握状态
    private var mTopicListData = ArrayList<TopicListData>()//知识点列表
    /**
     * Upper limit of the quantity selector, and the value at which changeAmountViewStyle disables
     * the increase button.
     */
    private var mTopicsNum = 0  //总数量

    /**
     * Number of questions to export: first min(mTopicsNum, 20), then whatever the selector
     * reports.
     */
    private var pageSize = 0 //页面大小
    /**
     * Starts at 1 to match the switch, which is set checked during view creation.
     */
    private var containsAnswer = 1//是否包含答案（0-不包含；1-包含）

    //VM
    private var mViewModel: VmExportWrongNoteList? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(0))
        val view = inflater.inflate(R.layout.dialog_wrong_export, null) as View

        //获取数据
        arguments?.let {
            // The non-null casts need the caller to have put each of these keys into the
            // arguments.
            mTopicsId = it.getStringArrayList("topicsId") as ArrayList<String>
            mLessonId = it.getString("lessonId","") as String
            mMasterStatus = it.getInt("masterStatus") as Int
            // The knowledge point list travels as a Serializable, not as a Parcelable list.
            mTopicListData = it.getSerializable("topicListData") as ArrayList<TopicListData>
            mTopicsNum = it.getInt("topicsNum") as Int
        }

        //VM
        mViewModel = ViewModelProvider(this).get(VmExportWrongNoteList::class.java)
        // The observer is registered before the export button can send a request, so no result is
        // missed.
        createObserver()

        val tvGraspingState: TextView = view.findViewById(R.id.tv_graspingState)  //掌握状态
        if (mMasterStatus == 0){
            tvGraspingState.text = "未掌握"
            tvGraspingState.setTextColor(resources.getColor(R.color.color_333))
        }else{
            tvGraspingState.text = "已掌握"
            tvGraspingState.setTextColor(resources.getColor(R.color.color_38C3A1))
        }

        val tvKnowledgePoints: TextView = view.findViewById(R.id.tv_knowledgePoints)  //知识点
        val sBuilder = StringBuffer()
        // Names are joined with "、" and no trailing separator, so A, B, C becomes "A、B、C". An
        // empty list leaves the text blank.
        if (!CollectionUtils.isEmpty(mTopicListData)){
            for (index in  mTopicListData.indices){
                if (index == 0){
                    sBuilder.append(mTopicListData.get(index)?.name) //知识点
                }else{
                    sBuilder.append("、")
                    sBuilder.append(mTopicListData.get(index).name)  //知识点
                }
            }
        }
        tvKnowledgePoints.text = sBuilder
        val tvQuestionQuantity: TextView = view.findViewById(R.id.tv_questionQuantity)  //导出题量
        tvQuestionQuantity.text = "导出题量（共${mTopicsNum}道题）"

        val tvCancel: TextView = view.findViewById(R.id.tv_cancel)  //取消
        val tvExport: TextView = view.findViewById(R.id.tv_export)  //导出
        setOnclickNoRepeat(tvCancel, tvExport) {
            if (it == tvCancel) {
                dismiss()
            } else if (it == tvExport) {
                exportFile()
            }
        }


        //处理数量选择器
        val amountView: AmountView = view.findViewById(R.id.amount_view)
        // Sets the selector maximum to the total before the starting amount is chosen.
        amountView.setGoods_storage(mTopicsNum)
        // The starting amount is capped at 20: with 35 questions the selector and pageSize start
        // at 20, and with 8 both start at 8.
        if (mTopicsNum > 20){
            amountView.setAmount(20)
            pageSize = 20
        }else{
            amountView.setAmount(mTopicsNum)
            pageSize = mTopicsNum
        }
        // Buttons must match the starting amount, since the listener only fires on later changes.
        changeAmountViewStyle(amountView)

        amountView.setOnAmountChangeListener(object : AmountView.OnAmountChangeListener { override fun onAmountChange(view: View, amount: Int) {
            // Keeps pageSize in step with the selector so that exportFile sends what the user
            // picked.
            pageSize = amount
            changeAmountViewStyle(amountView)
        }})


        //是否显示答案
        val svShowAnswer:Switch = view.findViewById(R.id.s_v)  //题目是否显示答案
        svShowAnswer.isChecked = true
        svShowAnswer.setOnCheckedChangeListener { compoundButton, isChecked -> 
            containsAnswer = if (isChecked){
                1  //包含
            }else{
                0  //不包含
            }
        }


        return view
    }

    /**
     * 根据当前数量刷新UI
     */
    fun changeAmountViewStyle(amountView: AmountView){
        // At 1 only increase is allowed; at the total only decrease is allowed; in between both
        // are allowed.
        if (pageSize == 1){
            amountView.setDecreaseEnable(false)
            amountView.setIncreaseEnable(true)
        }else if (pageSize == mTopicsNum){
            amountView.setDecreaseEnable(true)
            amountView.setIncreaseEnable(false)
        }else{
            amountView.setDecreaseEnable(true)
            amountView.setIncreaseEnable(true)
        }
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val dm = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(dm)
            //设置dialog宽度为屏幕的80%
            dialog!!.window?.setLayout((dm.widthPixels * 0.8).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * 导出
     */
    private fun exportFile(){
        // Reads pageSize and containsAnswer at click time, so the latest selector and switch
        // states are sent.
        mViewModel?.exportWrongNoteList(pageSize,mLessonId,mTopicsId,mMasterStatus,containsAnswer)
    }

    /**
     * 使用 ktx 封装好的 viewModel 和 liveData
     * 注册回调事件
     */
    fun createObserver() {
        // On success the dialog closes first, and the record activity is then started with the
        // lesson id.
        mViewModel?.exportWrongNoteListData?.observe(viewLifecycleOwner, Observer {
            if (it.isSuccess) {
                ToastUtil.showShort("导出中...")
                dismiss()
                val bundle = Bundle()
                bundle.putString("data",mLessonId)
                val intent = Intent(context, WrongExportRecordActivity::class.java).putExtras(bundle)
                startActivity(intent)
            } else {
                ToastUtil.showShort(it.errorMsg)
            }
        })
    }
}
