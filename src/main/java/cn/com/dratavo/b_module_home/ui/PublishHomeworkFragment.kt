/*
 * Lets the user pick classes from a tag flow layout and catalog nodes from a five-level tree, then
 * sends both id lists to the view model to publish homework. The tree is filled from the view
 * model's default homework, or from a homework picked on another screen and relayed through the
 * shared event view model. The class tags are filled from a class list the view model returns. The
 * tree adapter calls back into selectNode and unSelectNode through TreeNodeInterface, which keep
 * catalogIds in step with the checked nodes, and catalogIds is cleared whenever a new tree is
 * loaded. The class selection is read from the flow layout only when publish is clicked.
 */
package cn.com.dratavo.b_module_home.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.com.dratavo.a_common.app.ext.nav
import cn.com.dratavo.a_common.app.ext.navUp
import cn.com.dratavo.a_common.app.ext.reInitLoadsir
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.EmptyCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.ErrorCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.LoadingCallback
import cn.com.dratavo.a_common.data.model.bean.SubjectListBean
import cn.com.dratavo.a_common.data.model.bean.homeworknode.FifthNode
import cn.com.dratavo.a_common.data.model.bean.homeworknode.FirstNode
import cn.com.dratavo.a_common.data.model.bean.homeworknode.FourthNode
import cn.com.dratavo.a_common.data.model.bean.homeworknode.SecondNode
import cn.com.dratavo.a_common.data.model.bean.homeworknode.ThirdNode
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_home.R
import cn.com.dratavo.b_module_home.adapter.HomeworkSectionAdapter
import cn.com.dratavo.b_module_home.adapter.provider.TreeNodeInterface
import cn.com.dratavo.b_module_home.viewmodel.VM_publish_homework

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.kingja.loadsir.core.LoadService
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

import kotlinx.android.synthetic.main.fragment_publish_homework.*

import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat
import me.hgj.jetpackmvvm.network.NetworkUtil

class PublishHomeworkFragment : BaseFragment<VM_publish_homework>(), TreeNodeInterface {
    var homeworkSectionAdapter: HomeworkSectionAdapter? = null
    /**
     * Backing list handed to the flow layout's TagAdapter in initData; it is refilled in place so
     * the adapter keeps the same instance, and tag positions index straight into it.
     */
    var subjectListData = ArrayList<SubjectListBean>()
    /**
     * Ids of checked tree nodes, added and removed by the adapter callbacks; as a plain list, a
     * node selected twice adds its id twice, and remove drops only the first match.
     */
    var catalogIds = ArrayList<String>()
    /**
     * Lesson ids of the tags selected at the moment of publishing, rebuilt from scratch on each
     * click.
     */
    var classIds = ArrayList<String>()
    /**
     * Empty means no homework is loaded, which blocks opening the homework picker; set by the
     * default homework or by the selectClass event.
     */
    var homeworkId = ""

    override fun layoutId(): Int = R.layout.fragment_publish_homework

    override fun initView(savedInstanceState: Bundle?) {
        initLoadSir()
        // The anonymous subclass gives the adapter this fragment as its node callback, so checking
        // or unchecking a tree item reaches selectNode or unSelectNode.
        homeworkSectionAdapter = object : HomeworkSectionAdapter() {
            override val nodeInterface: TreeNodeInterface
                get() = this@PublishHomeworkFragment
        }
        rv_class.layoutManager = LinearLayoutManager(activity)
        rv_class.adapter = homeworkSectionAdapter
        onClick()
    }

    private fun onClick() {
        // One listener serves all three views and branches on the clicked view.
        setOnclickNoRepeat(tv_publish, tv_class, app_common_back) {
            when (it) {
                tv_publish -> {
                    // Checks run in the order network, classes, catalog; the first failure shows a
                    // toast and returns before any loading dialog appears.
                    if (!NetworkUtil.isNetworkAvailable(activity)) {
                        ToastUtils.showShort(getString(R.string.network_error))
                        return@setOnclickNoRepeat
                    }
                    classIds.clear()
                    // selectedList holds tag positions, so each maps to the class at that index;
                    // with positions 0 and 2 selected, the lesson ids of the first and third
                    // classes are sent.
                    id_flowlayout.selectedList.forEach { i ->
                        classIds.add(subjectListData[i].lessonId)
                    }
                    if (classIds.isEmpty()) {
                        ToastUtils.showShort(getString(R.string.please_select_class))
                        return@setOnclickNoRepeat
                    }
                    if (catalogIds.isEmpty()) {
                        ToastUtils.showShort(getString(R.string.please_select_homework))
                        return@setOnclickNoRepeat
                    }
                    showLoading(getString(R.string.publish_ing))
                    homeworkSectionAdapter?.data
                    mViewModel.publishHomework(catalogIds, classIds)
                }
                tv_class -> {
                    // With no homework loaded a toast is shown instead of navigating, since the
                    // picker is opened with the current homework id.
                    if (homeworkId.isEmpty()) {
                        ToastUtils.showShort(getString(R.string.goto_homework_state_add_homework))
                    } else {
                        val bundle = Bundle()
                        // The picker screen receives the current homework id under the key id.
                        bundle.putString("id", homeworkId)
                        nav(R.id.action_publishHomeworkFragment_to_selectHomeworkFragment, bundle)
                    }
                }
                app_common_back -> {
                    navUp()
                }
            }
        }
    }

    override fun initData() {
        // The adapter wraps subjectListData itself, so in-place changes followed by
        // notifyDataChanged refresh the tags.
        id_flowlayout.adapter = object : TagAdapter<SubjectListBean>(subjectListData) {
            override fun getView(parent: FlowLayout?, position: Int, s: SubjectListBean?): View {
                // Inflated with attachToRoot false, so the returned view is the item TextView
                // itself rather than the parent.
                val mTextview = LayoutInflater.from(activity).inflate(
                    R.layout.module_homework_class_select_item,
                    id_flowlayout, false
                ) as TextView
                mTextview.text = s!!.lessonName
                return mTextview
            }

        }
        // With no cached user, empty ids are sent.
        mViewModel.getDefaultHomework(CacheUtil.getUser()?.lessonId.orEmpty())
        // Classes are requested for the cached user's lesson id and begin year, each falling back
        // to empty when no user is cached.
        mViewModel.publishHomeworkClassList(
            CacheUtil.getUser()?.lessonId.orEmpty(),
            CacheUtil.getUser()?.beginYear.orEmpty()
        )
    }

    override fun createObserver() {
        // The tree observers below switch this to success or empty; a failed homework list only
        // shows a toast and leaves the current view in place.
        loadservice.showCallback(LoadingCallback::class.java)
        mViewModel.publishHomeworkSubjectList.observe(viewLifecycleOwner) {
            // Results replace the current list, so a second emission does not add the classes
            // again.
            subjectListData.clear()
            subjectListData.addAll(it.result)
            id_flowlayout.adapter.notifyDataChanged()
        }
        mViewModel.defaultHomeworkData.observe(viewLifecycleOwner) {
            // A missing record, or one without an id, counts as no homework: empty page, faded
            // label and the alternate arrow icon, while homeworkId keeps its previous value.
            if (it == null || it.id == null) {
                loadservice.showCallback(EmptyCallback::class.java)
                tv_class.text = getString(R.string.no_homework)
                tv_class.setTextColor(tv_class.resources.getColor(R.color.color_6651CAA9))
                tv_class.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    tv_class.resources.getDrawable(R.mipmap.operation_irelease_more02_ic),
                    null
                )
            } else {
                // A homework with no catalog entries still sets its name and id below, but the
                // page shows the empty view.
                if (it.homework.isNotEmpty()) {
                    loadservice.showSuccess()
                } else {
                    loadservice.showCallback(EmptyCallback::class.java)
                }
                tv_class.text = it.name
                tv_class.setTextColor(tv_class.resources.getColor(R.color.color_51CAA9))
                tv_class.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    tv_class.resources.getDrawable(R.mipmap.operation_irelease_more_ic),
                    null
                )
                homeworkId = it.id.toString()
                // Old selections refer to the previous tree, so they are dropped before the new
                // tree is shown; without this, publish could send ids that are no longer on
                // screen.
                catalogIds.clear()
                homeworkSectionAdapter?.setList(getEntity(it.homework))
                homeworkSectionAdapter?.notifyDataSetChanged()
            }
        }

        mViewModel.homeWorkListData.observe(viewLifecycleOwner) {
            if (it.isSuccess) {
                // A successful but null or empty result shows the empty page and leaves the
                // previous tree and catalogIds untouched.
                if (it.result.isNullOrEmpty()) {
                    loadservice.showCallback(EmptyCallback::class.java)
                } else {
                    loadservice.showSuccess()
                    catalogIds.clear()
                    homeworkSectionAdapter?.setList(getEntity(it.result))
                    homeworkSectionAdapter?.notifyDataSetChanged()
                }
            } else {
                ToastUtils.showShort(it.errMessage)
            }
        }
        // A homework chosen on the picker screen arrives here: its name and id replace the label
        // and homeworkId, and its book's catalog is requested; a null value is ignored.
        eventViewModel.selectClass.observe(viewLifecycleOwner) {
            if (it != null) {
                tv_class.text = it.name
                homeworkId = it.id
                mViewModel.getCatalogByBookId(it.homeworkBookId)
            }
        }
    }

    /**
     * Rebuilds the tree bottom-up so each level's new node gets its rebuilt child list as the last
     * argument, and only top-level nodes go into the result. For example, one first node holding
     * two second nodes, each with one third node, yields a list of one FirstNode whose child list
     * has two SecondNode entries.
     */
    private fun getEntity(data: ArrayList<FirstNode>): MutableList<BaseNode> {
        val model = mutableListOf<BaseNode>()
        data.forEach { firstNode ->
            val secondModelList = mutableListOf<BaseNode>()
            firstNode.children.forEach { secondNode ->
                val thirdModelList = mutableListOf<BaseNode>()
                secondNode.children.forEach { thirdNode ->
                    val fourthModelList = mutableListOf<BaseNode>()
                    thirdNode.children.forEach { fourth ->
                        val fifthModelList = mutableListOf<BaseNode>()
                        // Leaf level: each fifth node is built from its own fields only and has no
                        // child list.
                        fourth.children.forEach { fifth ->
                            val fifthModel = FifthNode(
                                fifth.id,
                                fifth.pid,
                                fifth.level,
                                fifth.seq,
                                fifth.name
                            )
                            fifthModelList.add(fifthModel)
                        }
                        // Upper levels pass both the source node's children and the rebuilt list
                        // of new child nodes.
                        val fourthModel = FourthNode(
                            fourth.children,
                            fourth.id,
                            fourth.pid,
                            fourth.level,
                            fourth.seq,
                            fourth.name,
                            fifthModelList
                        )
                        fourthModelList.add(fourthModel)
                    }
                    val thirdModel = ThirdNode(
                        thirdNode.children,
                        thirdNode.id,
                        thirdNode.pid,
                        thirdNode.level,
                        thirdNode.seq,
                        thirdNode.name,
                        fourthModelList
                    )
                    thirdModelList.add(thirdModel)
                }
                val secondModel = SecondNode(
                    secondNode.children,
                    secondNode.id,
                    secondNode.pid,
                    secondNode.level,
                    secondNode.seq,
                    secondNode.name,
                    thirdModelList
                )
                secondModelList.add(secondModel)
            }
            val firstModel = FirstNode(
                firstNode.children,
                firstNode.id,
                firstNode.pid,
                firstNode.level,
                firstNode.seq,
                firstNode.name,
                secondModelList
            )
            model.add(firstModel)
        }
        return model
    }

    /**
     * All five node types add their id the same way; any other BaseNode is ignored.
     */
    override fun selectNode(node: BaseNode) {
        if (node is FirstNode) {
            catalogIds.add(node.id)
        } else if (node is SecondNode) {
            catalogIds.add(node.id)
        } else if (node is ThirdNode) {
            catalogIds.add(node.id)
        } else if (node is FourthNode) {
            catalogIds.add(node.id)
        } else if (node is FifthNode) {
            catalogIds.add(node.id)
        }
    }

    /**
     * Mirror of selectNode, removing the id for the same five types and ignoring any other node.
     */
    override fun unSelectNode(node: BaseNode) {
        if (node is FirstNode) {
            catalogIds.remove(node.id)
        } else if (node is SecondNode) {
            catalogIds.remove(node.id)
        } else if (node is ThirdNode) {
            catalogIds.remove(node.id)
        } else if (node is FourthNode) {
            catalogIds.remove(node.id)
        } else if (node is FifthNode) {
            catalogIds.remove(node.id)
        }
    }

    private fun initLoadSir() {
        // Wraps rv_class in a LoadService whose empty view shows the no homework text;
        // createObserver and every observer switch views through the loadservice set here.
        loadservice = rv_class.reInitLoadsir(
            EmptyCallback(getString(R.string.no_homework)),
            LoadingCallback(),
            ErrorCallback()
        ) {
            // No reload action on callback click
        }
    }

}
