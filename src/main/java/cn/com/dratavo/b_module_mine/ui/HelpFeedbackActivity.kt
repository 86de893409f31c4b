/*
 * Collects a problem report or complaint: chosen tag ids, free text of at most 200 characters, a
 * phone number, a date from the past year, an optional homework picked in a bottom dialog, and up
 * to 4 album images. On submit it packs these into a FeedbackReqBean and passes it to
 * LogActionHelperV2.feedbackByHelp. The outcome comes back as LiveBus events, which hide the
 * loading and show a dialog. Tags, subjects and homework arrive from the view model through
 * LiveData observed in createObserver. selectImageFiles is shared between the picker, the adapter
 * and the submission, so each change to it is followed by updateImage. When the "report" extra is
 * true, the tag, date, homework and image-tip views are hidden and the prompt changes.
 */
package cn.com.dratavo.b_module_mine.ui

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.app.widget.dialog.CommonDialog
import cn.com.dratavo.a_common.app.widget.dialog.HomeworkBottomDialog
import cn.com.dratavo.a_common.data.model.bean.FeedbackHomeworkBean
import cn.com.dratavo.a_common.data.model.bean.FeedbackReqBean
import cn.com.dratavo.a_common.data.model.bean.FeedbackTagBean
import cn.com.dratavo.a_common.data.model.bean.SubjectListBean
import cn.com.dratavo.a_common.log.LogActionHelperV2
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.a_common.ui.base.ImagePreViewActivity
import cn.com.dratavo.b_module_mine.R
import cn.com.dratavo.b_module_mine.viewmodel.VMHelp
import cn.com.dratavo.permission_proxy_lib.callback.IPermissionCallBack
import cn.com.dratavo.permission_proxy_lib.proxy.PermissionProxyIml
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.fragment_help_feedback.*
import me.hgj.jetpackmvvm.ext.view.setOnClickListenerNoRepeat
import me.hgj.jetpackmvvm.ext.view.textStringTrim
import java.util.ArrayList
import java.util.Calendar

/**
 * 问题反馈页面
 */
class HelpFeedbackActivity : BaseActivity<VMHelp>() {

    //最大输入字符
    private val MAX_SIZE_CONTENT = 200

    //最大上传图片数量
    private val MAX_SIZE_IMAGE = 4

    //图片选择请求码
    private val REQUEST_CODE_CHOOSE: Int = 100

    /**
     * A new instance replaces this one on every submit that passes validation.
     */
    private var feedbackReqBean: FeedbackReqBean? = null

    //图片适配器
    private lateinit var imageAdapter: BaseQuickAdapter<String, BaseViewHolder>

    //日期选择dialog
    private var datePickerDialog: DatePickerDialog? = null
    /**
     * Created only after a non-empty subject list arrives; while it is null, tapping the homework
     * field requests subjects instead of showing a dialog.
     */
    private var homeworkBottomDialog: HomeworkBottomDialog? = null
    /**
     * Stays null unless a homework is tapped in the dialog, and is submitted as it stands.
     */
    private var selectHomework: FeedbackHomeworkBean? = null

    /**
     * Date currently shown; month is 0-based, as Calendar and DatePickerDialog use it, so the
     * display adds 1.
     */
    private var year = 0
    private var month = 0
    private var day = 0

    /**
     * Shortened in report mode because the tags that could satisfy the check are hidden there.
     */
    private var tipStr = "请勾选问题项或填写具体问题描述"

    /**
     * Adapter positions, preview and delete all index into this list, so every change must be
     * followed by updateImage.
     */
    private var selectImageFiles = arrayListOf<String>()
    /**
     * Kept in the same order as the flow layout's data, so positions from flowlayout.selectedList
     * index straight into it.
     */
    private val tagList = arrayListOf<FeedbackTagBean>()
    /**
     * Filled from the selected tags at submit time.
     */
    private val tagSelectList = arrayListOf<Int>()

    override fun layoutId(): Int {
        return R.layout.fragment_help_feedback
    }

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar("问题反馈")
        // In report mode the title set above is replaced; the date field is hidden but still gets
        // today's date, and that date is still submitted.
        if (intent.getBooleanExtra("report", false)) {
            initTitleBar("投诉举报")
            tipStr = "请填写具体问题描述"
            et_feedback.hint = tipStr
            flowlayout.visibility = View.GONE
            tv_date_label.visibility = View.GONE
            tv_date_value.visibility = View.GONE
            line_date.visibility = View.GONE
            tv_homework_label.visibility = View.GONE
            tv_homework_value.visibility = View.GONE
            line_homework.visibility = View.GONE
            tv_image_tips.visibility = View.GONE
        }
        // The result reaches the tagListLiveData observer, which builds the flow layout.
        mViewModel.getTagList()
        et_feedback.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Runs on every edit, even past 200 characters, so the count can turn red; the
                // limit itself is only enforced at submit.
                updateFeedbackNum(s.toString().length)
            }
        })
        // After a failed or empty subject load the dialog is still null, so the next tap requests
        // subjects again.
        tv_homework_value.setOnClickListener {
            if (homeworkBottomDialog == null) {
                mViewModel.getSubjectList()
            } else {
                homeworkBottomDialog?.show()
            }
        }
        //初始化日期选择
        initDatePicker()
        //图片选择相关
        initImageSelect()
        tv_submit.setOnClickListener {
            feedbackLog()
        }
        //发送日志
        mViewModel.addFailLog()
    }

    /**
     * 图片选择相关
     */
    private fun initImageSelect() {
        // The adapter keeps its own mPaths list with a "+" placeholder at position 0 while fewer
        // than MAX_SIZE_IMAGE images are chosen; images are read from selectImageFiles after
        // removing that offset.
        imageAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(
            R.layout.fragment_help_feedback_image,
            data = null
        ) {

            private var mPaths: ArrayList<String> = arrayListOf()

            //是否包含加号按钮
            fun hasAddButton(): Boolean {
                // setList inserts "+" only at index 0, so checking the first entry is enough.
                return mPaths.size > 0 && mPaths[0] == "+"
            }

            override fun setList(list: Collection<String>?) {
                mPaths.clear()
                if (!list.isNullOrEmpty()) {
                    mPaths.addAll(list)
                }
                // With 3 images mPaths becomes ["+", a, b, c]; with 4 no "+" is added, so the add
                // tile disappears.
                if (mPaths.size < MAX_SIZE_IMAGE) {
                    mPaths.add(0, "+")
                }
                super.setList(mPaths)
            }

            override fun convert(holder: BaseViewHolder, item: String) {
                //获取真实position
                val index = if (hasAddButton()) holder.adapterPosition - 1 else holder.adapterPosition
                val ivFeedback = holder.getView<ImageView>(R.id.iv_feedback)
                val ivDel = holder.getView<ImageView>(R.id.iv_del)
                //初始状态，显示加号按钮
                if (holder.adapterPosition == 0 && hasAddButton()) {
                    ivDel.visibility = View.GONE
                    ivFeedback.setImageResource(R.mipmap.mine_help_image_add)
                    ivFeedback.setOnClickListener {
                        selectPhotoFromAlbum()
                    }
                    //选中其中一张图片后，处理点击预览事件，以及右上角的删除按钮事件
                } else {
                    // Thumbnails are decoded at 72dp square and center-cropped.
                    Glide.with(ivFeedback)
                        .asBitmap()
                        .load(selectImageFiles[index])
                        .apply(RequestOptions().override(SizeUtils.dp2px(72f), SizeUtils.dp2px(72f)).centerCrop())
                        .into(ivFeedback)
                    //预览图片
                    ivFeedback.setOnClickListener {
                        if (selectImageFiles.size > 0) {
                            ImagePreViewActivity.launch(mActivity, selectImageFiles, index)
                        }
                    }
                    ivDel.visibility = View.VISIBLE
                    // The index is the one captured at bind time; updateImage resets the adapter
                    // list, so items are bound again with current indexes.
                    ivDel.setOnClickListener {
                        //移除当前点击图片元素
                        selectImageFiles.removeAt(index)
                        //更新图片列表UI
                        updateImage()
                    }
                }
            }
        }
        rv_image?.let {
            // Images scroll in a single horizontal row.
            it.layoutManager = LinearLayoutManager(it.context, RecyclerView.HORIZONTAL, false)
            it.adapter = imageAdapter
        }
        // The first call shows the "+" tile and a 0/4 counter before anything is chosen.
        updateImage()
    }

    private fun updateFeedbackNum(size: Int) {
        // For example, 0 characters gives gray, 1 to 200 gives green and 201 gives red.
        val color = when {
            size > MAX_SIZE_CONTENT -> R.color.color_ff4a26
            size == 0 -> R.color.color_808080
            else -> R.color.color_38C3A1
        }

        // Shows "count/200", with only the count coloured.
        SpanUtils.with(tv_feedback_num)
            .append(size.toString())
            .setForegroundColor(ContextCompat.getColor(mActivity, color))
            .append("/$MAX_SIZE_CONTENT")
            .setForegroundColor(ContextCompat.getColor(mActivity, R.color.color_808080))
            .create()
    }

    /**
     * 更新图片列表
     */
    private fun updateImage() {
        imageAdapter.setList(selectImageFiles)
        //更新右上显示数量
        val imageSize = selectImageFiles.size
        // Shows "count/4", with the count gray at 0 and green otherwise.
        SpanUtils.with(tv_image_num)
            .append(imageSize.toString())
            .setForegroundColor(
                ContextCompat.getColor(
                    mActivity, when {
                        imageSize == 0 -> R.color.color_808080
                        else -> R.color.color_38C3A1
                    }
                )
            )
            .append("/$MAX_SIZE_IMAGE")
            .setForegroundColor(ContextCompat.getColor(mActivity, R.color.color_808080))
            .create()
    }

    /**
     * 监听改变
     */
    override fun createObserver() {
        super.createObserver()
        // On success, the tag list replaces the flow layout's data; on failure only a toast is
        // shown.
        mViewModel.tagListLiveData.observe(this) { resultState ->
            if (resultState.isSuccess) {
                initFlowLayout(resultState.result)
            } else {
                showToast(resultState.errMessage)
            }
        }
        mViewModel.subjectListResultLiveData.observe(this) { resultState ->
            if (resultState.isSuccess) {
                // 处理数据
                if (resultState.result.isNullOrEmpty()) {
                    showToast("暂无学科")
                } else {
                    initBottomDialog(resultState.result)
                }
            } else {
                showToast(resultState.errMessage)
            }
        }
        // Homework for the subject tapped in the dialog; the safe call skips it if the dialog has
        // not been built.
        mViewModel.homeWorkListData.observe(this, Observer {
            if (it.isSuccess) {
                homeworkBottomDialog?.setHomeworkListResult(it.result)
            } else {
                showToast(it.errMessage)
            }
        })
        // On success the text, phone and images are cleared; tags, date and homework stay as they
        // were.
        LiveBus.get().subscribe("mine_help_post_result_success", Boolean::class.java)
            .observe(mActivity as LifecycleOwner) {
                dismissLoading()
                // A false value only hides the loading.
                if (it) {
                    et_feedback.setText("")
                    et_phone.setText("")
                    selectImageFiles.clear()
                    updateImage()
                    CommonDialog.Builder(mActivity)
                        .setIcon(R.mipmap.mine_help_feedback_success)
                        .setTitle("反馈成功")
                        .setContent("感谢您对星河的关注与支持，我们会认真处理您的反馈，尽快修复和完善相关功能")
                        .setSingleButton("确定", object : CommonDialog.SingleClickListener {
                            override fun onClick(isSelector: Boolean) {
                                // Posted before finish() so that "mine_close_help" subscribers
                                // receive it while this screen is closing.
                                LiveBus.get().postEvent("mine_close_help", true)
                                finish()
                            }
                        })
                        .createSingleButtonDialog().show()
                }
            }
        // A null or empty message only hides the loading, with no dialog.
        LiveBus.get().subscribe("mine_help_post_result_fail", String::class.java)
            .observe(mActivity as LifecycleOwner) {
                dismissLoading()
                if (it != null && it.isNotEmpty()) {
                    CommonDialog.Builder(mActivity)
                        .setTitle("反馈失败")
                        .setContent(it)
                        .createSingleButtonDialog().show()
                }
            }
    }

    /**
     * 问题反馈提交
     */
    private fun feedbackLog() {
        // Cleared first so that repeated taps do not add ids from earlier attempts.
        tagSelectList.clear()

        flowlayout.selectedList.forEach {
            // A non-numeric id is sent as 0 instead of being dropped.
            tagSelectList.add(tagList[it].id.toIntOrNull() ?: 0) // 如果不能转换为 Int，则为 0
        }

        val date = tv_date_value.textStringTrim()
        val content = et_feedback.textStringTrim()
        val phone = et_phone.textStringTrim()

        // Needs a tag or text: no tags and empty text after textStringTrim shows tipStr, while one
        // tag with empty text passes.
        if (content.isEmpty() && tagSelectList.isEmpty()) {
            ToastUtil.showShort(tipStr)
            return
        }

        // For example, 201 characters are blocked here even though typing them was allowed.
        if (content.length > MAX_SIZE_CONTENT) {
            ToastUtil.showShort("问题与意见描述不可超过${MAX_SIZE_CONTENT}个字")
            return
        }

        // The loading stays until one of the LiveBus result events arrives.
        showLoading("正在反馈...")

        feedbackReqBean = FeedbackReqBean()
        feedbackReqBean?.apply {
            type = 1
            opinion = content
            phoneNum = phone

            pdate = date

            homeworkArgs = selectHomework

            labels = tagSelectList

            imageFiles = selectImageFiles
            logFile = ""

            // The result is not returned; it arrives later through the LiveBus events subscribed
            // in createObserver.
            LogActionHelperV2.feedbackByHelp(this)
        }
    }

    /**
     * 从相册获取照片
     * 先申请存储权限，再使用Matisse加载图片
     */
    private fun selectPhotoFromAlbum() {
        // For example, with 1 image count is 3; with 4 the toast shows and no permission is
        // requested.
        val count = MAX_SIZE_IMAGE - selectImageFiles.size
        if (count <= 0) {
            ToastUtil.showShort("最多选择${MAX_SIZE_IMAGE}张图片")
            return
        }

        // The Matisse limit below is recomputed when permission is granted, so it reflects the
        // current number of images.
        PermissionProxyIml.getInstance().requestStorage(mActivity, object : IPermissionCallBack {
            override fun onGranted(info: List<String>) {
                Matisse.from(mActivity)
                    .choose(MimeType.ofImage())//照片视频全部显示MimeType.allOf() 仅显示图片MimeType.ofImage()
                    .countable(false)//true:选中后显示数字;false:选中后显示对号
                    .maxSelectable(MAX_SIZE_IMAGE - selectImageFiles.size)//可选择的照片数量
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)//缩放比例
                    .imageEngine(GlideEngine())
                    .showPreview(false)
                    .forResult(REQUEST_CODE_CHOOSE)
            }

            override fun onDenied(info: List<String>) {
                ToastUtil.showShort(getString(R.string.tip_permission_album))
            }
        })
    }

    /**
     * Only successful results for REQUEST_CODE_CHOOSE are used, and the new paths are appended
     * after the existing ones.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE) {
                selectImageFiles.addAll(Matisse.obtainPathResult(data))
                updateImage()
            }
        }
    }

    /**
     * 初始化日期选择
     */
    private fun initDatePicker() {

        // 获取当前日期
        val calendar = Calendar.getInstance()
        // Starts at today, so the field has a value and today's date is submitted even if the
        // picker is never opened.
        year = calendar.get(Calendar.YEAR)
        month = calendar.get(Calendar.MONTH)
        day = calendar.get(Calendar.DAY_OF_MONTH)
        // The dialog is built once and keeps the listener, which overwrites year, month and day.
        if (datePickerDialog == null) {
            // 创建 DatePickerDialog
            datePickerDialog = DatePickerDialog(
                this,
                R.style.MyDatePickerDialogTheme,
                { _, newYear, newMonth, newDay ->
                    year = newYear
                    month = newMonth
                    day = newDay
                    updateDateTextView()

                }, year, month, day
            )
            //datePicker隐藏calendarView日历表格
            datePickerDialog?.datePicker?.calendarViewShown = false
            //datePicker设置最大日期选择时间
            datePickerDialog?.datePicker?.maxDate = System.currentTimeMillis()
            //datePicker设置最小可选日期，设置为1年前
            datePickerDialog?.datePicker?.minDate = System.currentTimeMillis() - (1000L * 60 * 60 * 24 * 365)
        }
        // Ignores rapid repeat taps so that the dialog is not opened twice.
        tv_date_value.setOnClickListenerNoRepeat {
            datePickerDialog?.show()
        }

        updateDateTextView()
    }

    private fun updateDateTextView() {
        // Pads month+1 and day to two digits; for example, month 0 and day 5 give "-01-05".
        tv_date_value.text = StringBuilder().append(year).append("-").append(String.format("%02d", (month + 1)))
            .append("-").append(
                String.format(
                    "%02d", day
                )
            )
    }

    /**
     * Tapping a subject requests its homework, whose result the homeWorkListData observer passes
     * back into this dialog.
     */
    private fun initBottomDialog(subjectList: ArrayList<SubjectListBean>) {
        homeworkBottomDialog = HomeworkBottomDialog(mActivity)
        homeworkBottomDialog?.setCallback(object : HomeworkBottomDialog.Callback {
            override fun onSubjectClick(subject: SubjectListBean) {
                mViewModel.homeworkList(subject.lessonId)
            }

            override fun onHomeworkClick(subject: SubjectListBean, homework: FeedbackHomeworkBean) {
                // The lesson id and name are copied from the tapped subject into the homework
                // object so that they are submitted with it.
                selectHomework = homework
                selectHomework?.lessonId = subject.lessonId
                selectHomework?.lessonName = subject.lessonName
                tv_homework_value.text = "${subject.lessonName}-${homework.homeworkName}"

            }
        })
        homeworkBottomDialog?.setSubjectListResult(subjectList)
        homeworkBottomDialog?.show()
    }

    /**
     * tagList mirrors the adapter's data so that selected positions map to the right tag ids in
     * feedbackLog.
     */
    private fun initFlowLayout(subjectList: ArrayList<FeedbackTagBean>) {
        tagList.clear()
        if (!subjectList.isNullOrEmpty()) {
            tagList.addAll(subjectList)
        }
        flowlayout.adapter = object : TagAdapter<FeedbackTagBean>(subjectList) {

            override fun getView(parent: FlowLayout, position: Int, item: FeedbackTagBean): View {
                val textView = LayoutInflater.from(parent.context).inflate(
                    R.layout.fragment_help_feedback_tag_item, flowlayout, false
                ) as TextView
                textView.text = item.name
                return textView
            }
        }
        // Refreshes the flow layout after its adapter has been replaced.
        flowlayout.adapter.notifyDataChanged()
    }

}
