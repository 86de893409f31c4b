/*
 * Shows export records with a status line, colors, a book icon and an open-file label chosen by
 * exportStatus. Status 0 means exporting, 1 means success, and any other value is shown as
 * failure. Tapping a row shows a toast only for status 0 or 2. Rows with status 1 or other values
 * do nothing on tap here.
 */
package cn.com.dratavo.b_module_wrongquestion.adapter

import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.data.model.bean.ExportWrongNoteListData
import cn.com.dratavo.b_module_wrongquestion.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import me.hgj.jetpackmvvm.ext.view.setOnClickListenerNoRepeat

class WrongListExpordRecordAdapter(data: MutableList<ExportWrongNoteListData>) : BaseQuickAdapter<ExportWrongNoteListData, BaseViewHolder>(R.layout.item_export_record,data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ExportWrongNoteListData) {
        holder.setText(R.id.tv_fileName,item.name)
        // Each bind replaces the row's listener, so a tap always uses the item currently bound to
        // that holder.
        holder.itemView.setOnClickListenerNoRepeat {
            if (item.exportStatus == 0){
                ToastUtil.showShort("正在导出中哦，请稍后")
            }else if (item.exportStatus == 2){
                ToastUtil.showShort("服务器异常，请稍后重新导出")
            }
        }
        if (item.exportStatus == 0){
            holder.setText(R.id.tv_downloadStatus,"导出中")
            holder.setTextColorRes(R.id.tv_downloadStatus,R.color.color_38C3A1)
            holder.setTextColorRes(R.id.tv_fileName,R.color.color_333)
            holder.setImageResource(R.id.iv_book,R.mipmap.wrong_download_ic_book)
            // tv_openFile is visible only in the success branch.
            holder.setVisible(R.id.tv_openFile,false)
        }else if (item.exportStatus == 1){
            holder.setText(R.id.tv_downloadStatus,"导出成功")
            holder.setTextColorRes(R.id.tv_downloadStatus,R.color.color_b2b2b2)
            holder.setTextColorRes(R.id.tv_fileName,R.color.color_333)
            holder.setImageResource(R.id.iv_book,R.mipmap.wrong_download_ic_book)
            holder.setVisible(R.id.tv_openFile,true)
        }else{
            holder.setText(R.id.tv_downloadStatus,"导出失败")
            holder.setTextColorRes(R.id.tv_downloadStatus,R.color.color_b2b2b2)
            holder.setTextColorRes(R.id.tv_fileName,R.color.color_b2b2b2)
            holder.setImageResource(R.id.iv_book,R.mipmap.wrong_download_failure_ic_book)
            holder.setVisible(R.id.tv_openFile,false)
        }
    }

}
