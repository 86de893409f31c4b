/*
 * Collects EventLiveData channels that screens post to and observe. Each channel carries one kind
 * of payload, such as an avatar string, a selected subject, a notebook list, a token-expiry flag,
 * a tab index or Bluetooth devices. The class has no logic of its own, so senders and observers
 * must agree on which field and payload type stand for each event.
 */
package cn.com.dratavo.a_common.app.event

import android.bluetooth.BluetoothDevice

import cn.com.dratavo.a_common.data.model.bean.HomeworkNoteBean
import cn.com.dratavo.a_common.data.model.bean.HomeworkNoteListBean
import cn.com.dratavo.a_common.data.model.bean.JumpBean
import cn.com.dratavo.a_common.data.model.bean.LessonBean
import cn.com.dratavo.a_common.data.model.bean.SchoolListBean
import cn.com.dratavo.a_common.data.model.bean.StudyYearBean
import cn.com.dratavo.a_common.data.model.bean.SubjectListBean
import cn.com.dratavo.a_common.data.model.bean.TopicListData
import cn.com.dratavo.dotmatrix_use.data.PenInfo

import java.util.ArrayList

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.callback.livedata.event.EventLiveData

/**
 * 全局ViewModel，进行Activity之间通信
 */
class EventViewModel : BaseViewModel() {

    //更新头像
    val updateAvatar = EventLiveData<String>()

    //更新绑定手机
    val updateBindPhone = EventLiveData<String>()

    //跳转到next引导页状态
    val guideNextPage = EventLiveData<Int>()

    //选择班级
    val selectClass = EventLiveData<HomeworkNoteBean>()

    //选择科目
    val subjectListData = EventLiveData<ArrayList<SubjectListBean>>()

    //去统计
    val toStatisticsData = EventLiveData<SubjectListBean>()

    //去错题本
    val toWrongQuestionData = EventLiveData<SubjectListBean>()

    //选择科目内容
    val subjectData = EventLiveData<SubjectListBean>()

    //笔记本列表数据
    val homeworkNoteData = EventLiveData<HomeworkNoteListBean>()

    //去统计笔记本列表数据
    val statisticsHomeworkNoteData = EventLiveData<HomeworkNoteListBean>()

    //去错题本笔记本列表数据
    val wrongHomeworkNoteData = EventLiveData<HomeworkNoteListBean>()

    //当token失效会发送一个刷新登录页面的通知
    val tokenOut = EventLiveData<Boolean>()

    //刷新选中起始年
    val refreshBeginYear = EventLiveData<StudyYearBean>()

    //刷新选中学科
    val refreshLesson = EventLiveData<LessonBean>()

    //刷新选中学校
    val refreshSchoolListBean = EventLiveData<SchoolListBean>()

    //切换底部tab
    val navMainCurrentItem = EventLiveData<Int>()

    /**
     * The fields from here on are var, so code can replace a channel object; observers attached to
     * the old instance then miss events posted to the new one.
     */
    var jumpLiveData = EventLiveData<JumpBean>()
    var resourcePage = EventLiveData<String>()
    /**
     * Found devices are sent as a whole list, so each post replaces the list observers saw before
     * instead of adding one device.
     */
    var foundDeviceList = EventLiveData<ArrayList<BluetoothDevice>>()
    var acountNum = EventLiveData<String>()
    var showUpdateHigher = EventLiveData<Boolean>()
    var penInfo = EventLiveData<PenInfo>()
    var newBondedDevice = EventLiveData<BluetoothDevice>()
    /**
     * Carries TopicListData objects, not bare ids.
     */
    var wrongNoteIds = EventLiveData<ArrayList<TopicListData>>()
}
