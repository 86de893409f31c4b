/*
 * Holds one question slot of a homework page, deserialized with Gson and Serializable, with its
 * frame geometry stored as strings. initAnswerPointList must run first: it parses those strings
 * into scaled float bounds (answerX to answerY2, weiX to weiY2), which the point methods then test
 * against. Pen points go into answerPointList when written live through checkPointInAnswerFrame,
 * or into answerPointList4FromServer one point at a time or one whole stroke at a time. The type
 * checks and answer-name conversion compare typeId with the companion constants.
 */
package cn.com.dratavo.a_common.data.model.bean.homeworkdetail

import android.text.TextUtils
import cn.com.melvonex.dmpenserversdk.info.PointInfo
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.util.QuestionUtils
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Seq(
        var answerFrameHeight: String,
        var answerFrameWidth: String,
        var answerFrameXPos: String,
        var answerFrameYPos: String,
        var height: String,
        var width: String,
        var xPos: String,
        var yPos: String,
        var seq: String,
        var answer: String,
        var applyAnswer: String,
        var checkStatus: Int,
        var homeworkCorrectStatus: String?,
        var options: String,
        var parentQuestionId: String,
        var questionId: String,
        var result: String,
        var score: String,
        var scoreSource: String,
        var typeId: String,
        var microlectureArea: MicrolectureArea?,
        var answerPointList4FromServer: ArrayList<PointInfo>,
        var answerPointList: ArrayList<PointInfo>,
        var answerX: Float,
        var answerX2: Float,
        var answerY: Float,
        var answerY2: Float,
        var answerW: Float,
        var answerH: Float,
        var weiX: Float,
        var weiX2: Float,
        var weiY: Float,
        var weiY2: Float,
        var evaluation: String,
        var questionNumber: String = "",
        private var page: String = "",
        @SerializedName(value = "resourcePage", alternate = ["answerFrameResourcePage"])
        private var resourcePage: String = "",
        var teacherComments: String = "",
        var teacherCommentsUrl: String = "",
        var teacherCommentsFilePath: String = "",
        var areaUrl: String = ""
) : Serializable {
    companion object {
        const val TYPEID_SINGLE = "1"                   //单选
        const val TYPEID_MUCH = "2"                     //多选
        const val TYPEID_JUDGE = "3"                    //判断
        const val TYPEID_SUBJECT = "4"                  //主观题

        const val TYPEID_COMPOUND = "14"                //复合题
        const val TYPEID_EVALUATE = "1000"              //自评客观题
    }

    // A non-empty resourcePage wins over page. For example, resourcePage "" with page "3" gives
    // "3". Both fields are private, so this is the only read path for them.
    fun getSeqResourcePageOrPdfPage(): String {
        return if (!TextUtils.isEmpty(resourcePage)) {
            resourcePage
        } else page
    }

    // Only checks that the four strings are non-empty, not that they are numeric, so
    // initAnswerPointList can still fail to parse them.
    fun hasAnswerFrame(): Boolean {
        return answerFrameXPos.isNotEmpty() && answerFrameYPos.isNotEmpty()
                && answerFrameWidth.isNotEmpty()
                && answerFrameHeight.isNotEmpty()
    }

    // Besides the four teacher-frame strings, this also requires a page from
    // getSeqResourcePageOrPdfPage.
    fun hasTeacherFrame(): Boolean {
        return xPos.isNotEmpty() && yPos.isNotEmpty() && width.isNotEmpty() && height.isNotEmpty()
                && getSeqResourcePageOrPdfPage().isNotEmpty()
    }

    /**
     * 按缩放系数初始化点集合、作答区坐标和微课区坐标
     */
    fun initAnswerPointList(scaleDotAndPdf: Float) {
        // Both lists are replaced on every call, so initializing again discards any points already
        // collected.
        answerPointList4FromServer = ArrayList()
        answerPointList = ArrayList()
        try {
            // X spans exactly the frame width, but Y is widened by half a height above and below.
            // With y=100, h=20 and scale 2, answerY=(100-10)*2=180 and answerY2=(100+30)*2=260.
            answerX = answerFrameXPos.toFloat() * scaleDotAndPdf
            answerX2 = (answerFrameXPos.toFloat() + answerFrameWidth.toFloat()) * scaleDotAndPdf
            answerY = (answerFrameYPos.toFloat() - answerFrameHeight.toFloat() / 2) * scaleDotAndPdf
            answerY2 = (answerFrameYPos.toFloat() + answerFrameHeight.toFloat() * 3 / 2) * scaleDotAndPdf
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // With no microlectureArea, the wei bounds are left unchanged.
            if (null != microlectureArea) {
                weiX = microlectureArea!!.xPos.toFloat() * scaleDotAndPdf
                weiX2 = (microlectureArea!!.xPos.toFloat() + microlectureArea!!.width.toFloat()) * scaleDotAndPdf
                weiY = microlectureArea!!.yPos.toFloat() * scaleDotAndPdf
                weiY2 = (microlectureArea!!.yPos.toFloat() + microlectureArea!!.height.toFloat()) * scaleDotAndPdf
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 点落在微课区，通过LiveBus发送微课链接；
     * 非isAfter时，落在作答框内的点加入answerPointList
     */
    fun checkPointInAnswerFrame(point: PointInfo, isAfter: Boolean): Boolean {
        try {
            //点落在微课区，那么将其链接对应LiveBus
            if (point.cmd == 2) {
                if (null != microlectureArea) {
                    if (weiX <= point.x && point.x <= weiX2
                            && weiY <= point.y && point.y <= weiY2) {
                        LiveBus.get().postEvent("video_play_url", microlectureArea!!.microlectureUrl)
                        QuestionUtils.debug("微课框" + microlectureArea!!.microlectureUrl)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // With isAfter set, the micro-lecture check above still runs, but the point is never
        // collected.
        if (isAfter) {
            return false
        }

        // The bounds are inclusive on all four edges, so a point exactly on answerX2 counts as
        // inside.
        if (answerX <= point.x && point.x <= answerX2
                && answerY <= point.y && point.y <= answerY2) {
            answerPointList.add(point)
            return true
        }
        return false
    }

    /**
     * 把落在作答框内的点加入answerPointList4FromServer
     */
    fun addAnswerPointListByPoint(point: PointInfo) {
        // Uses the same inclusive bounds as checkPointInAnswerFrame, but has no cmd or isAfter
        // handling and returns nothing.
        if (answerX <= point.x && point.x <= answerX2
                && answerY <= point.y && point.y <= answerY2) {
            answerPointList4FromServer.add(point)
        }
    }

    //整条线只要有一个点落在作答框内，就全部加入answerPointList4FromServer
    fun addAnswerPointListByLine(line: ArrayList<PointInfo>) {
        // The loop keeps scanning after the first hit. An empty line adds nothing.
        var inAnswerFrame = false
        var point: PointInfo
        for (i in line.indices) {
            point = line[i]
            if (answerX <= point.x && point.x <= answerX2
                    && answerY <= point.y && point.y <= answerY2) {
                inAnswerFrame = true
            }
        }
        if (inAnswerFrame) {
            answerPointList4FromServer.addAll(line)
        }
    }

    /**
     * 是否为客观题
     */
    fun isObjective(): Boolean {
        // Only types 1, 2 and 3 count as objective. The self-evaluation type 1000 is checked
        // separately by isObjectiveEvaluate.
        return typeId == TYPEID_SINGLE || typeId == TYPEID_MUCH || typeId == TYPEID_JUDGE
    }

    /**
     * 是否为判断题
     */
    fun isJudge(): Boolean {
        return typeId == TYPEID_JUDGE
    }

    /**
     * 是否为客观题自评
     */
    fun isObjectiveEvaluate(): Boolean {
        return typeId == TYPEID_EVALUATE
    }

    fun getApplyAnswerName(): String {
        return switchAnswerName(applyAnswer)
    }

    fun getRightAnswerName(): String {
        return switchAnswerName(answer)
    }

    // Judge answers are converted as a whole. Any other answer is split on commas, and each part
    // goes through num2Char, with the results joined with no separator.
    private fun switchAnswerName(answer: String): String {
        return if (isJudge()) {
            QuestionUtils.num2CharByJudge(answer)
        } else {
            val builder = StringBuilder()
            answer.split(",").forEach {
                builder.append(QuestionUtils.num2Char(it))
            }
            builder.toString()
        }
    }

    /**
     * seq题号+'#'+questionNumber=唯一标识
     */
    fun getSeqUniqueKey(): String {
        // For example, seq "3" with the default empty questionNumber gives "3#".
        return "$seq#$questionNumber"
    }
}
