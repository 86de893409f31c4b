/*
 * Builds the Mine tab as one RecyclerView list. refreshList rebuilds every row from the cached
 * user, the shared view model's current pen, the unread-message count and the new-version flag,
 * then notifies the adapter. All data sources feed refreshList: pen info, VMMine's user-info and
 * unread-count LiveData, and two LiveBus events. The list is therefore always rebuilt whole, never
 * patched. MineAdapter reports each click as an item id plus the clicked view, which onMineClick
 * routes to an activity, or to the logout dialog for the footer. Logout closes the pen and socket
 * connections, clears the cache, opens the login route and finishes the host activity.
 */
package cn.com.dratavo.b_module_mine.ui.main

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.ext.nav
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.widget.dialog.CommonDialog
import cn.com.dratavo.a_common.socket.SocketHelper
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_mine.R
import cn.com.dratavo.b_module_mine.adapter.MineAdapter
import cn.com.dratavo.b_module_mine.data.model.MineItem
import cn.com.dratavo.b_module_mine.data.model.MineItemContentBean
import cn.com.dratavo.b_module_mine.data.model.MineItemFootBean
import cn.com.dratavo.b_module_mine.data.model.MineItemHeaderBean
import cn.com.dratavo.b_module_mine.ui.AboutQingLuActivity
import cn.com.dratavo.b_module_mine.ui.AvatarActivity
import cn.com.dratavo.b_module_mine.ui.ChangePhoneActivity
import cn.com.dratavo.b_module_mine.ui.ChangePswActivity
import cn.com.dratavo.b_module_mine.ui.ChangeYearActivity
import cn.com.dratavo.b_module_mine.ui.HelpActivity
import cn.com.dratavo.b_module_mine.ui.HomeworkManagementActivity
import cn.com.dratavo.b_module_mine.ui.message.MessageListActivity
import cn.com.dratavo.b_module_mine.ui.pen.SmartPenDetailActivity
import cn.com.dratavo.b_module_mine.ui.wei.WeiKeShareActivity
import cn.com.dratavo.b_module_mine.viewmodel.VMMine
import cn.com.melvonex.dmpenengine.AvaBleManager
import com.blankj.utilcode.util.AppUtils

/**
 * 我的（主页第5个tab）：头部用户信息与笔状态，各功能入口，退出登录
 */
class MineFragment : BaseFragment<VMMine>() {

    /**
     * These ids are the keys onMineClick switches on, so each row's id and its click target must
     * stay paired.
     */
    private val ITEM_HEADER = 0
    private val ITEM_MESSAGE = 1
    private val ITEM_WEIKE = 2
    private val ITEM_HOMEWORK_RECORD = 3
    private val ITEM_YEAR = 4
    private val ITEM_PSW = 5
    private val ITEM_PHONE = 6
    private val ITEM_HELP = 7
    private val ITEM_ABOUT = 8
    private val ITEM_FOOT = 100

    /**
     * mineAdapter holds this same list, so refreshList refills it in place instead of replacing
     * it.
     */
    private val mineList = arrayListOf<MineItem>()
    private lateinit var mineAdapter: MineAdapter

    // 未读消息数
    private var unreadMessage = 0

    // 是否有新版本
    private var hasNewVersion = false

    override fun layoutId(): Int = R.layout.fragment_mine

    override fun initView(savedInstanceState: Bundle?) {
        // The adapter must exist before refreshList runs, because refreshList ends by notifying
        // it.
        mineAdapter = MineAdapter(mineList)
        mineAdapter.setMineClick { itemId, view ->
            onMineClick(itemId, view)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_mine).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mineAdapter
        }
        // Fills the list at once from cached data, before any network result arrives.
        refreshList()
    }

    /**
     * Both requests report back only through the observers registered in createObserver.
     */
    override fun initData() {
        mViewModel.updateUserInfo()
        mViewModel.getMessageUnreadNum()
    }

    override fun createObserver() {
        shareViewModel.penInfoLiveData.observe(viewLifecycleOwner) {
            refreshList()
        }
        mViewModel.userInfoLiveData.observe(viewLifecycleOwner) {
            refreshList()
        }
        mViewModel.unreadMessageLiveData.observe(viewLifecycleOwner) {
            // A null count is treated as zero.
            unreadMessage = it ?: 0
            refreshList()
        }
        // 头像、手机号、学年、消息、微课变化后刷新
        LiveBus.get().subscribe("mine_refer_user_info", Boolean::class.java)
            .observe(viewLifecycleOwner) {
                // refreshList first shows the cached data at once; initData then asks the server
                // again for user info and the unread count.
                if (it == true) {
                    refreshList()
                    initData()
                }
            }
        LiveBus.get().subscribe("common_version_upgrade", Boolean::class.java)
            .observe(viewLifecycleOwner) {
                // Any value other than true, including null, clears the red tip on the About row.
                hasNewVersion = it == true
                refreshList()
            }
    }

    /**
     * 用缓存的用户信息和当前笔状态重建列表
     */
    private fun refreshList() {
        // The user can be null. Each header and detail field then falls back to an empty string or
        // null.
        val user = CacheUtil.getUser()
        val pen = shareViewModel.getCurrentPen()
        // Clearing and then adding keeps a fixed order of 10 rows: the header, eight content rows
        // (ids 1 to 8) and the footer (id 100).
        mineList.clear()
        mineList.add(
            MineItemHeaderBean(
                ITEM_HEADER,
                user?.photo ?: "",
                user?.userName ?: "",
                user?.schoolName,
                user?.gradeName,
                user?.shortUserId ?: "",
                pen.battery,
                pen.isConnected()
            )
        )
        mineList.add(
            MineItemContentBean(ITEM_MESSAGE, R.mipmap.mine_icon_item, getString(R.string.mine_message), unread = unreadMessage)
        )
        mineList.add(MineItemContentBean(ITEM_WEIKE, R.mipmap.mine_icon_item, getString(R.string.mine_weike_share)))
        mineList.add(MineItemContentBean(ITEM_HOMEWORK_RECORD, R.mipmap.mine_icon_item, getString(R.string.mine_homework_record)))
        mineList.add(
            MineItemContentBean(ITEM_YEAR, R.mipmap.mine_icon_item, getString(R.string.title_select_year), user?.beginYearDisplay ?: "")
        )
        mineList.add(MineItemContentBean(ITEM_PSW, R.mipmap.mine_icon_item, getString(R.string.mine_modify_psw)))
        mineList.add(
            MineItemContentBean(ITEM_PHONE, R.mipmap.mine_icon_item, getString(R.string.title_change_phone), user?.mobileNo ?: "")
        )
        mineList.add(MineItemContentBean(ITEM_HELP, R.mipmap.mine_icon_item, getString(R.string.mine_help)))
        // Only the About row hides its divider and carries the new-version red tip; its detail is
        // "V" followed by the installed version name.
        mineList.add(
            MineItemContentBean(
                ITEM_ABOUT, R.mipmap.mine_icon_item, getString(R.string.title_about),
                "V" + AppUtils.getAppVersionName(), isShowDivider = false, redTips = hasNewVersion
            )
        )
        mineList.add(MineItemFootBean(ITEM_FOOT))
        // The whole data set is notified because every row object is recreated.
        mineAdapter.notifyDataSetChanged()
    }

    private fun onMineClick(itemId: Int, view: View) {
        when (itemId) {
            // 头像和笔入口都是itemId 0，按点击的view区分
            ITEM_HEADER -> {
                if (view.id == R.id.img_avatar) navActivity(AvatarActivity::class.java)
                else navActivity(SmartPenDetailActivity::class.java)
            }
            ITEM_MESSAGE -> navActivity(MessageListActivity::class.java)
            ITEM_WEIKE -> navActivity(WeiKeShareActivity::class.java)
            ITEM_HOMEWORK_RECORD -> navActivity(HomeworkManagementActivity::class.java)
            ITEM_YEAR -> navActivity(ChangeYearActivity::class.java)
            ITEM_PSW -> navActivity(ChangePswActivity::class.java)
            ITEM_PHONE -> navActivity(ChangePhoneActivity::class.java)
            ITEM_HELP -> navActivity(HelpActivity::class.java)
            ITEM_ABOUT -> navActivity(AboutQingLuActivity::class.java)
            // Only the footer row opens the logout confirmation; logout runs on its right button.
            ITEM_FOOT -> showLogoutDialog()
        }
    }

    private fun showLogoutDialog() {
        CommonDialog.Builder(mActivity)
            .setTitle(getString(R.string.mine_logout))
            .setContent(getString(R.string.mine_logout_tip))
            .setDoubleButton(getString(R.string.mine_cancel), getString(R.string.mine_confirm),
                object : CommonDialog.DoubleClickListener {
                    override fun onLeftClick(selected: Boolean) {
                    }

                    override fun onRightClick(selected: Boolean) {
                        logout()
                    }
                })
            .createTwoButtonDialog().show()
    }

    /**
     * 退出登录：断开笔和socket，清空用户信息，打开登录页
     */
    private fun logout() {
        // Pen and socket connections are closed before CacheUtil.logout clears the user. The host
        // activity is finished only after the login route has been started.
        AvaBleManager.disConnect()
        shareViewModel.disconnectPen()
        SocketHelper.INSTANCE.disConnect()
        CacheUtil.logout()
        nav(mActivity, "/login/LoginActivity")
        mActivity.finish()
    }
}
