/*
 * Renders the profile page as a multi-type list: one header with user details, pen connection and
 * battery, content rows for menu entries, and a footer with a logout button. A row's type is
 * decided only by itemId (0 is the header, 100 the footer, any other value a content row). convert
 * casts the item to the bean matching that type. Every clickable view passes its row's itemId and
 * the view itself to the one handler stored by setMineClick, which must be called before any click
 * because the field is lateinit.
 */
package cn.com.dratavo.b_module_mine.adapter

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import cn.com.dratavo.a_common.app.ext.loadUrl
import cn.com.dratavo.b_module_mine.R
import cn.com.dratavo.b_module_mine.data.model.MineItem
import cn.com.dratavo.b_module_mine.data.model.MineItemContentBean
import cn.com.dratavo.b_module_mine.data.model.MineItemHeaderBean
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import de.hdodenhof.circleimageview.CircleImageView
import me.hgj.jetpackmvvm.ext.util.toStringNotNull

open class MineAdapter(data: MutableList<MineItem>) :
    BaseDelegateMultiAdapter<MineItem, BaseViewHolder>(data) {

    /**
     * These type values only need to differ from each other; init maps each one to its layout.
     */
    private val TYPE_HEADER = 1

    private val TYPE_ITEM = 2

    private val TYPE_FOOT= 3

    private lateinit var clickAction: (Int, View) -> Unit

    init {
        //itemId 为0 类型就是TYPE_HEADER   itemId 为100 类型就是TYPE_FOOT  其余为TYPE_ITEM
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<MineItem>() {
            // Because the type comes from itemId, an item with itemId 0 must be a
            // MineItemHeaderBean and any id other than 0 or 100 a MineItemContentBean, or the
            // casts in convert throw.
            override fun getItemType(data: List<MineItem>, position: Int): Int {
                return if (data[position].itemId == 0)
                    TYPE_HEADER
                else if (data[position].itemId == 100) TYPE_FOOT
                else TYPE_ITEM
            }
        })

        //把布局和类型绑定
        getMultiTypeDelegate()?.apply {
            addItemType(TYPE_HEADER, R.layout.view_mine_header)
            addItemType(TYPE_ITEM, R.layout.view_mine_content)
            addItemType(TYPE_FOOT, R.layout.view_mine_foot)

        }

    }

    override fun convert(holder: BaseViewHolder, item: MineItem) {
        when (holder.itemViewType) {
            TYPE_HEADER -> {
                item as MineItemHeaderBean
                val imgAvatar = holder.itemView.findViewById<ImageView>(R.id.img_avatar)
                imgAvatar.loadUrl(item.avatarUrl, R.mipmap.mine_avatar)
                holder.setText(R.id.tv_app_name, item.userName)
                holder.setText(R.id.tv_school_name, item.schoolName?.toStringNotNull())
                var className = item.className?.toStringNotNull()
                // A 20-character class name keeps its first 15 characters plus the appended
                // ellipsis; names of 15 or fewer characters are shown unchanged.
                if (className != null && className.length > 15) {
                    className = className.substring(0, 15) + "···"
                }

                holder.setText(R.id.tv_class_name, className)


                holder.setText(R.id.tv_student_id, item.shortUserId.toStringNotNull())

                //显示分割线
                holder.setVisible(R.id.view_divider_2, !item.className.isNullOrEmpty())

                //初始化蓝牙连接状态
                val tvConnnectStatus = holder.itemView.findViewById<TextView>(R.id.tv_connnect_status)
                val imgBlueth = holder.itemView.findViewById<ImageView>(R.id.img_blueth)

                //电量页面相关的 控件
                val tvPenBattery = holder.itemView.findViewById<TextView>(R.id.tv_battery)
                val imgBattery = holder.itemView.findViewById<ImageView>(R.id.img_battery)
                //根据各种业务逻辑显示蓝牙连接状态
                imgBlueth.setImageResource(R.mipmap.ic_pen_mine_connect)
                SpanUtils.with(tvConnnectStatus)
                    .append(context.getString(R.string.pen_connet_yes))
                    .setForegroundColor(ContextCompat.getColor(context, R.color.color_333)).create()

                // Branches are tried in order, so battery values are checked only for a connected
                // pen, and -1 is caught before the <= 20 branch that would also match it. For
                // example, 35 falls into 21..50 and shows the 50 icon with "35%". Values 0 to 20
                // use the red color and the 20 icon, and anything above 80 uses the full icon.
                when {
                    !item.isPenConnected -> {
                        //笔的连接是断开的
                        imgBlueth.setImageResource(R.mipmap.ic_pen_mine_unconnect)
                        //未连接完成
                        SpanUtils.with(tvConnnectStatus)
                            .append(context.getString(R.string.pen_connet_no))
                            .setForegroundColor(ContextCompat.getColor(context, R.color.color_ccc)).create()

                        updateBatteryUI(imgBattery,tvPenBattery,R.mipmap.ic_bettery_mine_00,-1,"--",R.color.color_ccc)
                    }

                    item.battery == -1 -> {
                        //连接完成  但是还未知电池的电量
                        updateBatteryUI(imgBattery,tvPenBattery,R.mipmap.ic_bettery_mine_00,-1,"--",R.color.color_ccc)
                    }

                    item.battery <= 20 -> {
                        updateBatteryUI(imgBattery,tvPenBattery,R.mipmap.ic_bettery_mine_20,item.battery,"%",R.color.color_fff47474)
                    }

                    item.battery in 21..50 -> {
                        updateBatteryUI(imgBattery,tvPenBattery,R.mipmap.ic_bettery_mine_50,item.battery,"%",R.color.color_333)

                    }

                    item.battery in 51..80 -> {
                        updateBatteryUI(imgBattery,tvPenBattery,R.mipmap.ic_bettery_mine_80,item.battery,"%",R.color.color_333)

                    }

                    else -> {
                        updateBatteryUI(imgBattery,tvPenBattery,R.mipmap.ic_bettery_mine_100,item.battery,"%",R.color.color_333)

                    }

                }

                // Listeners are set again on every bind, so each click reports the itemId of the
                // item bound to that row at the time.
                val imgAvatarHead = holder.getView<CircleImageView>(R.id.img_avatar)
                imgAvatarHead.setOnClickListener {
                    clickAction.invoke(item.itemId, imgAvatarHead)
                }

                val rootPenConnect = holder.getView<View>(R.id.root_pen_entry)
                rootPenConnect.setOnClickListener {
                    clickAction.invoke(item.itemId, rootPenConnect)
                }

            }
            TYPE_ITEM -> {
                item as MineItemContentBean
                // Position 1 is the first row after the header, so only that row gets the half_top
                // background; every later row uses the plain white shape.
                holder.setBackgroundResource(
                    R.id.root_content_item,
                    if (holder.layoutPosition == 1) R.drawable.shape_bg_white_half_top
                    else R.drawable.shape_bg_white
                )
                holder.setImageResource(R.id.img_icon, item.iconHead)
                holder.setText(R.id.tv_name, item.name)
                holder.setText(R.id.tv_des, item.des.toStringNotNull())
                // An unread count of zero or less clears the text, and the badge is hidden two
                // lines below.
                holder.setText(R.id.tv_unread, if (item.unread > 0) item.unread.toString() else "")
                holder.setVisible(R.id.tv_red, item.redTips)
                holder.setVisible(R.id.tv_unread, item.unread > 0)
                holder.setVisible(R.id.view_divider, item.isShowDivider)

                val rootContent = holder.getView<ConstraintLayout>(R.id.root_content_item)
                rootContent.setOnClickListener {
                    clickAction.invoke(item.itemId, rootContent)
                }
            }
            TYPE_FOOT -> {
                // Footer items are not cast; only their itemId is passed on.
                val btnLogout = holder.getView<Button>(R.id.btn_exit_login)
                btnLogout.setOnClickListener {
                    clickAction.invoke(item.itemId, btnLogout)
                }
            }
        }
    }

    /**
     * Writes the battery text with SpanUtils. A negative batteryNumber skips the large bold
     * number, so disconnected or unknown states show only desc ("--"). Known levels show, for
     * example, "35" at dp_18 in bold followed by "%" at dp_12, both in foregroundColor.
     */
    private fun updateBatteryUI(imgBattery:ImageView,tvPenBattery:TextView,
                                @DrawableRes drawable: Int,
                                batteryNumber:Int,desc:String,@ColorRes foregroundColor:Int,){

        imgBattery.setImageResource(drawable)
        val spanUtils = SpanUtils.with(tvPenBattery)
        if(batteryNumber >=0 ){
            spanUtils
                .append(batteryNumber.toString())
                .setFontSize(context.resources.getDimension(R.dimen.dp_18).toInt())
                .setBold()
                .setForegroundColor(ContextCompat.getColor(context, foregroundColor))
        }
        spanUtils.append(desc).setFontSize(
            context.resources.getDimension(R.dimen.dp_12).toInt()
        ).setForegroundColor(ContextCompat.getColor(context, foregroundColor))
        // create writes the built spans into tvPenBattery; until it is called, the text view keeps
        // its old text.
        spanUtils.create()
    }



    /**
     * The listeners read this field when clicked, so a later call here also changes the handler
     * used by rows that are already bound.
     */
    fun setMineClick(clickAction: (Int, View) -> Unit) {
        this.clickAction = clickAction
    }
}
