/*
 * Declares the Retrofit service for the app's backend. Each method is a suspend call that maps one
 * HTTP request to a path with query, form, multipart or body parameters, and returns the decoded
 * body wrapped in ApiResponse. Retrofit builds the implementation from the annotations, so the
 * path strings and annotation keys are what goes over the wire. Kotlin parameter names are never
 * sent, and several differ from the keys they fill. Some methods add fixed marker headers built
 * from the companion constants, and a few take a full @Url instead of a relative path.
 */
package cn.com.dratavo.a_common.app.network

import cn.com.dratavo.a_common.app.network.stateCallback.PageListData
import cn.com.dratavo.a_common.data.clazz.BankQuestionListBean
import cn.com.dratavo.a_common.data.clazz.VoteResultBean
import cn.com.dratavo.a_common.data.model.bean.ApiResponse
import cn.com.dratavo.a_common.data.model.bean.AvaAuthResultBean
import cn.com.dratavo.a_common.data.model.bean.ClassInfo
import cn.com.dratavo.a_common.data.model.bean.ClassRecordLiveReview
import cn.com.dratavo.a_common.data.model.bean.ClassRecordResultBean
import cn.com.dratavo.a_common.data.model.bean.ClassRecordTrackResultBean
import cn.com.dratavo.a_common.data.model.bean.DianZhenBiListBean
import cn.com.dratavo.a_common.data.model.bean.DownApkBean
import cn.com.dratavo.a_common.data.model.bean.ExportWrongNoteListData
import cn.com.dratavo.a_common.data.model.bean.FeedbackHomeworkBean
import cn.com.dratavo.a_common.data.model.bean.FeedbackTagBean
import cn.com.dratavo.a_common.data.model.bean.FeedbackWxKfBean
import cn.com.dratavo.a_common.data.model.bean.HelpInfo
import cn.com.dratavo.a_common.data.model.bean.HomeWorkListBean
import cn.com.dratavo.a_common.data.model.bean.HomeWorkWallBean
import cn.com.dratavo.a_common.data.model.bean.MessageInfo
import cn.com.dratavo.a_common.data.model.bean.PageDetailInfo
import cn.com.dratavo.a_common.data.model.bean.SchoolListBean
import cn.com.dratavo.a_common.data.model.bean.SelectPreAndNextBean
import cn.com.dratavo.a_common.data.model.bean.SettingInfo
import cn.com.dratavo.a_common.data.model.bean.StudyYearBean
import cn.com.dratavo.a_common.data.model.bean.SubjectListBean
import cn.com.dratavo.a_common.data.model.bean.TopicListData
import cn.com.dratavo.a_common.data.model.bean.UpdateInfo
import cn.com.dratavo.a_common.data.model.bean.UserInfo
import cn.com.dratavo.a_common.data.model.bean.WeiKeInfo
import cn.com.dratavo.a_common.data.model.bean.WrongNoteListData
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.HomeworkDetailPreAndNext
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.HomeworkDetailWrapperBean
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.SingleQuestionRecognitionBean
import cn.com.dratavo.a_common.log.LogBean

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Every method is suspend, so calls must run inside a coroutine. With suspend functions, Retrofit
 * throws on a non-2xx response or an unreadable body instead of returning an ApiResponse.
 */
interface ApiService {
    /**
     * Adds the header smart: homework. This is the same pair as HEADERS_NOT_CHANGE_BASEURL, since
     * Retrofit splits the string at its first colon into a name and a value. Both query keys are
     * always sent, because the parameters are non-null Strings.
     */
    @Headers("${HEADERS_NOT_CHANGE_BASEURL_KEY}:${HEADERS_NOT_CHANGE_BASEURL_VALUE}")
    @GET("server/school/register/search/list/json.do")
    suspend fun searchSchool(
        @Query("schoolNameFuzzy") schoolName: String,
        @Query("schoolKey") schoolKey: String
    ): ApiResponse<ArrayList<SchoolListBean>>

    /**
     * Form login posting j_username and j_password. isAppLogon is encoded as the text true, and
     * moduleId defaults to 28 unless the caller passes other values.
     */
    @FormUrlEncoded
    @Headers("${HEADERS_NOT_CHANGE_BASEURL_KEY}:${HEADERS_NOT_CHANGE_BASEURL_VALUE}")
    @POST("j_spring_security_check")
    suspend fun loginForPwd(
        @Field("j_username") j_username: String,
        @Field("j_password") j_password: String,
        @Field("isAppLogon") isAppLogon: Boolean = true,
        @Field("moduleId") moduleId: String = "28"
    ): ApiResponse<UserInfo>

    /**
     * Same path and form fields as loginForPwd. The only difference is that no smart header is
     * added.
     */
    @FormUrlEncoded
    @POST("j_spring_security_check")
    suspend fun loginForPwd2(
        @Field("j_username") j_username: String,
        @Field("j_password") j_password: String,
        @Field("isAppLogon") isAppLogon: Boolean = true,
        @Field("moduleId") moduleId: String = "28"
    ): ApiResponse<UserInfo>

    @FormUrlEncoded
    @POST
    suspend fun checkQxlTicket(
        @Url url: String,
        @Field("accessToken") schoolKey: String,
        @Field("thirdSchoolId") appId: String
    ): ApiResponse<AvaAuthResultBean>

    /**
     * Also posts to a caller-supplied url. The argument named schoolKey fills the ticket field,
     * while appId and fromUrl go out under their own names.
     */
    @FormUrlEncoded
    @POST
    suspend fun checkAvaTicket(
        @Url url: String,
        @Field("ticket") schoolKey: String,
        @Field("appId") appId: String,
        @Field("fromUrl") fromUrl: String
    ): ApiResponse<AvaAuthResultBean>

    /**
     * Dynamic-URL form post whose response data is a plain String. moduleId defaults to 28, as in
     * the login calls.
     */
    @FormUrlEncoded
    @POST
    suspend fun getAvaAuth(
        @Url url: String,
        @Field("schoolKey") schoolKey: String,
        @Field("moduleId") moduleId: String = "28"
    ): ApiResponse<String>

    /**
     * Posts to the same login path as the password login, but sends third-party token fields
     * instead of a username and password. It carries the smart header.
     */
    @FormUrlEncoded
    @Headers("${HEADERS_NOT_CHANGE_BASEURL_KEY}:${HEADERS_NOT_CHANGE_BASEURL_VALUE}")
    @POST("j_spring_security_check")
    suspend fun loginForAvaToken(
        @Field("thirdProjectCode") thirdProjectCode: String,
        @Field("thirdToken") thirdToken: String,
        @Field("qlAppKey") qlAppKey: String,
        @Field("schoolKey") schoolKey: String,
        @Field("isAppLogon") isAppLogon: Boolean = true,
        @Field("moduleId") moduleId: String = "28"
    ): ApiResponse<UserInfo>

    /**
     * Token login variant that sends thirdSchoolId where loginForAvaToken sends qlAppKey and
     * schoolKey. Both return UserInfo.
     */
    @FormUrlEncoded
    @Headers("${HEADERS_NOT_CHANGE_BASEURL_KEY}:${HEADERS_NOT_CHANGE_BASEURL_VALUE}")
    @POST("j_spring_security_check")
    suspend fun loginForQxlToken(
        @Field("thirdProjectCode") thirdProjectCode: String,
        @Field("thirdToken") thirdToken: String,
        @Field("thirdSchoolId") thirdSchoolId: String,
        @Field("isAppLogon") isAppLogon: Boolean = true,
        @Field("moduleId") moduleId: String = "28"
    ): ApiResponse<UserInfo>

    /**
     * Posts the mobile with type defaulting to 10. getIdentifyCode2 posts the same form to the
     * same path without the smart header.
     */
    @FormUrlEncoded
    @Headers("${HEADERS_NOT_CHANGE_BASEURL_KEY}:${HEADERS_NOT_CHANGE_BASEURL_VALUE}")
    @POST("app/captcha/captcha.do")
    suspend fun getIdentifyCode(
        @Field("mobile") mobile: String,
        @Field("type") type: String = "10"
    ): ApiResponse<String>

    @FormUrlEncoded
    @POST("app/captcha/captcha.do")
    suspend fun getIdentifyCode2(
        @Field("mobile") mobile: String,
        @Field("type") type: String = "10"
    ): ApiResponse<String>

    /**
     * Sends the mobile and captcha pair and returns the same UserInfo type as the password and
     * token logins. Unlike those logins, it sends no isAppLogon field.
     */
    @FormUrlEncoded
    @Headers("${HEADERS_NOT_CHANGE_BASEURL_KEY}:${HEADERS_NOT_CHANGE_BASEURL_VALUE}")
    @POST("app/logonByCaptcha.do")
    suspend fun loginForIdentifyCode(
        @Field("mobile") mobile: String,
        @Field("captcha") captcha: String,
        @Field("moduleId") moduleId: String = "28"
    ): ApiResponse<UserInfo>

    /**
     * A POST with no parameters and no form encoding, so Retrofit sends an empty request body.
     */
    @POST("app/homework/student/currentLogonInfo.do")
    suspend fun currentLogonInfo(): ApiResponse<UserInfo>

    /**
     * Returns StudyYearBean items. beginYearSave posts a single beginYear value back as a form
     * field.
     */
    @POST("app/homework/student/user/beginYear/list.do")
    suspend fun beginYearList(): ApiResponse<ArrayList<StudyYearBean>>

    /**
     * Resets the password with a captcha instead of the old password. schoolKey and passwordType
     * have defaults, so callers usually pass only the first four values. Nothing here checks that
     * password equals confirmPassword.
     */
    @FormUrlEncoded
    @Headers("${HEADERS_NOT_CHANGE_BASEURL_KEY}:${HEADERS_NOT_CHANGE_BASEURL_VALUE}")
    @POST("app/user/updatePassword.do")
    suspend fun updatePassword(
        @Field("mobile") mobile: String,
        @Field("captcha") captcha: String,
        @Field("password") password: String,
        @Field("confirmPassword") confirmPassword: String,
        @Field("schoolKey") schoolKey: String = "",
        @Field("passwordType") passwordType: String = "1"
    ): ApiResponse<String>

    /**
     * Changes the password by sending oldPassword instead of a captcha, and carries no smart
     * header.
     */
    @FormUrlEncoded
    @POST("app/user/updatePasswordByOldPassword.do")
    suspend fun updatePassword2(
        @Field("oldPassword") oldPassword: String,
        @Field("newPassword") newPassword: String,
        @Field("confirmPassword") confirmPassword: String
    ): ApiResponse<String>

    /**
     * Posts mobile and captcha as form fields. The trailing comma after captcha is legal Kotlin
     * and adds no field.
     */
    @FormUrlEncoded
    @POST("app/user/updateMobile.do")
    suspend fun updateMobile(
        @Field("mobile") mobile: String,
        @Field("captcha") captcha: String,
    ): ApiResponse<String>

    @Multipart
    @POST("app/user/saveAvatar.do")
    suspend fun saveAvatar(@Part avatar: MultipartBody.Part): ApiResponse<String>

    @FormUrlEncoded
    @POST("app/homework/student/user/beginYear/save.do")
    suspend fun beginYearSave(
        @Field("beginYear") beginYear: String
    ): ApiResponse<String>

    /**
     * Every filter is sent even when empty, because Retrofit omits only null query values. For
     * example, pageIndex 2 and pageSize 20 add pageIndex=2&pageSize=20&version=2 after the four
     * filters.
     */
    @GET("app/student/homeworkList.do")
    suspend fun homeworkList(
        @Query("keyword") keyword: String,
        @Query("lessonId") lessonId: String,
        @Query("noteId") noteId: String,
        @Query("beginYear") beginYear: String,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int,
        @Query("version") version: String = "2"
    ): ApiResponse<PageListData<HomeWorkListBean>>

    /**
     * Looks up homework by resourcePage and dzbNo. version defaults to 1 here, unlike the 2 used
     * by homeworkList.
     */
    @GET("homework/dotmatrix/student/selectTestImageByResourcePage.do")
    suspend fun getHomeworkDetail(
        @Query("resourcePage") resourcePage: String,
        @Query("dzbNo") dzbNo: String,
        @Query("version") version: String = "1"
    ): ApiResponse<HomeworkDetailWrapperBean>

    /**
     * Every value, including the position and size numbers, is a String, so the caller does the
     * number formatting. trajectory is URL-encoded as one form value, so its size sets the size of
     * the body.
     */
    @FormUrlEncoded
    @POST("app/homework/dotmatrix/student/discernIgnoreOldTrajectory.do")
    suspend fun recognitionSingleQuestion(
        @Field("trajectory") trajectory: String,
        @Field("printId") printId: String,
        @Field("questionId") questionId: String,
        @Field("resourcePage") resourcePage: String,
        @Field("xPos") xPos: String,
        @Field("yPos") yPos: String,
        @Field("height") height: String,
        @Field("width") width: String
    ): ApiResponse<SingleQuestionRecognitionBean>

    /**
     * Returns the same HomeworkDetailWrapperBean as getHomeworkDetail, but is keyed by testId,
     * classId and courseId in a form post.
     */
    @FormUrlEncoded
    @POST("app/student/checkHomework.do")
    suspend fun getHomeworkDetail2(
        @Field("testId") testId: String,
        @Field("classId") classId: String,
        @Field("courseId") courseId: String,
        @Field("version") version: String = "1"
    ): ApiResponse<HomeworkDetailWrapperBean>

    @GET("dianzhenbi/getStudentDianZhenBiListForApp.do")
    suspend fun getStudentDianZhenBiListForApp(): ApiResponse<ArrayList<DianZhenBiListBean>>

    /**
     * isSubmit is typed as String, so the caller decides its exact text.
     */
    @FormUrlEncoded
    @POST("app/homework/student/wrongTitle/topicRefactor.do")
    suspend fun getTopicList(
        @Field("lessonId") lessonId: String,
        @Field("noteId") noteId: String,
        @Field("beginYear") beginYear: String,
        @Field("isSubmit") isSubmit: String
    ): ApiResponse<ArrayList<TopicListData>>

    /**
     * The list passed as keyword is sent as topicIds, repeated once per element: [a, b] gives
     * topicIds=a&topicIds=b. An empty list sends no topicIds at all.
     */
    @GET("app/homework/student/wrongTitle/pageRefactor.do")
    suspend fun wrongNoteList(
        @Query("topicIds") keyword: ArrayList<String>,
        @Query("lessonId") lessonId: String,
        @Query("noteId") noteId: String,
        @Query("beginYear") beginYear: String,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int,
        @Query("masterStatus") masterStatus: Int
    ): ApiResponse<PageListData<WrongNoteListData>>

    /**
     * Takes the same filters as wrongNoteList without pageIndex, and adds containsAnswer. The
     * result data is a String, not a page.
     */
    @GET("app/homework/student/wrongTitle/wrongTitleExportRefactor.do")
    suspend fun exportWrongNoteList(
        @Query("pageSize") pageSize: Int,
        @Query("beginYear") beginYear: String,
        @Query("lessonId") lessonId: String,
        @Query("noteId") noteId: String,
        @Query("topicIds") topicIds: ArrayList<String>,
        @Query("masterStatus") masterStatus: Int,
        @Query("containsAnswer") containsAnswer: Int
    ): ApiResponse<String>

    /**
     * Pages through export records with the usual pageIndex and pageSize pair.
     */
    @GET("app/homework/student/wrongTitle/selectExportRecordPage.do")
    suspend fun exportWrongRecord(
        @Query("pageIndex") pageIndex: Int, @Query("pageSize") pageSize: Int
    ): ApiResponse<PageListData<ExportWrongNoteListData>>

    /**
     * The argument named fileName is sent under the query key url.
     */
    @GET("dotmatrix/getDotMatrixString.do")
    suspend fun getDotMatrixString(@Query("url") fileName: String): ApiResponse<String>

    /**
     * A GET that carries questionId and masterStatus in the query string.
     */
    @GET("homeworkMaster/saveOrUpdate.do")
    suspend fun uploadMasteredSituation(
        @Query("questionId") questionId: String,
        @Query("masterStatus") masterStatus: Int
    ): ApiResponse<String>

    @GET("homeworkMessage/getStudentMessage.do")
    suspend fun getMessageList(
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int
    ): ApiResponse<PageListData<MessageInfo>>

    /**
     * Each id in messageIds becomes its own homeworkMessageUserIds query parameter, so marking
     * many messages at once lengthens the URL.
     */
    @GET("homeworkMessage/updateMessageRead.do")
    suspend fun readMessage(@Query("homeworkMessageUserIds") messageIds: ArrayList<String>): ApiResponse<String>

    /**
     * The response data is decoded as an Int.
     */
    @GET("homeworkMessage/getStudentMessageCount.do")
    suspend fun getMessageUnreadNum(): ApiResponse<Int>

    /**
     * Mixes a form body with a query parameter. The five ids go in the form, while version,
     * default 2, goes on the URL. Only version has a default.
     */
    @FormUrlEncoded
    @POST("app/student/selectPreAndNextHomework.do")
    suspend fun getPreAndNextStatus(
        @Field("classId") classId: String,
        @Field("courseId") courseId: String,
        @Field("lessonId") lessonId: String,
        @Field("noteId") noteId: String,
        @Field("beginYear") beginYear: String,@Query("version") version: String = "2"
    ): ApiResponse<HomeworkDetailPreAndNext>

    /**
     * Sends beginYear with version defaulting to 2. Returns SubjectListBean items, the same type
     * as helpLessonList and publishHomeworkClassList.
     */
    @GET("app/student/lessonList.do")
    suspend fun selectHomeworkSucjectList(@Query("beginYear") beginYear: String,@Query("version") version: String = "2"): ApiResponse<ArrayList<SubjectListBean>>

    /**
     * Keyed by the same testId, classId and courseId triple as getHomeworkDetail2, but sent as GET
     * query values.
     */
    @GET("app/homework/selectHomeworkWall.do")
    suspend fun homeworkWallList(
        @Query("testId") testId: String,
        @Query("classId") classId: String,
        @Query("courseId") courseId: String
    ): ApiResponse<HomeWorkWallBean>

    /**
     * Form version of the wrong-note filters. keyword is posted as a repeated topicIds field, one
     * per element, together with the current homework and question ids.
     */
    @FormUrlEncoded
    @POST("app/homework/student/wrongTitle/selectPreAndNextRefactor.do")
    suspend fun selectPreAndNext(
        @Field("topicIds") keyword: ArrayList<String>,
        @Field("lessonId") lessonId: String,
        @Field("noteId") noteId: String,
        @Field("beginYear") beginYear: String,
        @Field("curHomeworkId") curHomeworkId: String,
        @Field("curQuestionId") curQuestionId: String,
        @Field("masterStatus") masterStatus: Int,
    ): ApiResponse<SelectPreAndNextBean>

    /**
     * The argument named classId is sent as the keyword query value.
     */
    @GET("app/homework/microlect/student/list.do")
    suspend fun getWeiKeList(
        @Query("keyword") classId: String,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int
    ): ApiResponse<PageListData<WeiKeInfo>>

    /**
     * microLectureShareId is sent as microlectureId. The response is typed as a page of WeiKeInfo,
     * like getWeiKeList.
     */
    @FormUrlEncoded
    @POST("app/homework/microlect/student/read.do")
    suspend fun readWeiKe(
        @Field("microlectureId") microLectureShareId: String
    ): ApiResponse<PageListData<WeiKeInfo>>

    /**
     * Each map entry becomes a part named by its key, with the RequestBody as content. files is
     * nullable, and a null list adds no file parts. The header string gives the name log_action
     * with the value value.
     */
    @Multipart
    @Headers(HEADERS_LOG_ACTION_VALUE)
    @POST("feedback/addlog")
    suspend fun feedback(
        @PartMap params: MutableMap<String, RequestBody>,
        @Part files: MutableList<MultipartBody.Part>?
    ): ApiResponse<String>

    /**
     * Carries the log_action header, as do feedback, helpFeedbackTagList and actionLogAdd.
     */
    @FormUrlEncoded
    @Headers(HEADERS_LOG_ACTION_VALUE)
    @POST("wxkf_config/get")
    suspend fun helpWxKfConfig(
        @Field("appid") appid: String
    ): ApiResponse<FeedbackWxKfBean>

    @Headers(HEADERS_LOG_ACTION_VALUE)
    @GET("label/list")
    suspend fun helpFeedbackTagList(): ApiResponse<ArrayList<FeedbackTagBean>>

    @GET("app/homework/listLessonForSupport.do")
    suspend fun helpLessonList(): ApiResponse<ArrayList<SubjectListBean>>

    /**
     * Filters the support homework list by a single lessonId.
     */
    @GET("app/homework/listForSupport.do")
    suspend fun helpFeedbackHomeworkList(
        @Query("lessonId") lessonId: String
    ): ApiResponse<ArrayList<FeedbackHomeworkBean>>

    /**
     * Another parameterless POST, so its body is empty.
     */
    @POST("app/homework/ops/student/help/list.do")
    suspend fun helpList(): ApiResponse<ArrayList<HelpInfo>>

    /**
     * All three values are required Strings, so the caller converts the version code to text.
     */
    @FormUrlEncoded
    @POST("webapp/m/device/updateVersion.do")
    suspend fun updateVersion(
        @Field("currentVersionCode") currentVersionCode: String,
        @Field("deviceType") deviceType: String,
        @Field("projectCode") projectCode: String
    ): ApiResponse<UpdateInfo>

    /**
     * deviceType and moduleId default to 1 and 28 but come before the required sourceIp and
     * deviceSN. Kotlin callers that skip the defaults must therefore name the later arguments.
     */
    @FormUrlEncoded
    @POST("deviceStartRecord/saveDeviceStartRecord.do")
    suspend fun saveDeviceStartRecord(
        @Field("deviceType") deviceType: String = "1",
        @Field("moduleId") moduleId: String = "28",
        @Field("sourceIp") sourceIp: String,
        @Field("deviceSN") deviceSN: String
    ): ApiResponse<String>

    /**
     * Carries the smart header and returns a plain list of Strings.
     */
    @Headers("${HEADERS_NOT_CHANGE_BASEURL_KEY}:${HEADERS_NOT_CHANGE_BASEURL_VALUE}")
    @GET("blackUrl/getBlackUrlList.do")
    suspend fun getBlackUrlList(): ApiResponse<ArrayList<String>>

    /**
     * Paged like the other lists, but returns ClassRecordResultBean instead of PageListData.
     */
    @GET("app/homework/student/class/classrecord/page.do")
    suspend fun getClassRecordList(
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int
    ): ApiResponse<ClassRecordResultBean>

    /**
     * Posts a single studentId form field.
     */
    @FormUrlEncoded
    @POST("chonggou/deletestudent.do")
    suspend fun deleteStudent(@Field("studentId") studentId: String): ApiResponse<String>

    /**
     * The three getClassRecordTrackDetail calls return BankQuestionListBean, VoteResultBean and
     * HomeworkDetailWrapperBean respectively.
     */
    @GET("app/course/incousre/test/json.do")
    suspend fun getClassRecordTrackDetail(@Query("testId") testId: String): ApiResponse<BankQuestionListBean>

    /**
     * The argument named testId is sent as testQId.
     */
    @GET("vote/student/studentCourseAnalysis.do")
    suspend fun getClassRecordTrackDetail4Vote(@Query("testQId") testId: String): ApiResponse<VoteResultBean>

    /**
     * Homework detail lookup keyed by testId and courseId only, with no classId, sent as a GET.
     */
    @GET("app/student/checkHomeworkForLiveRecord.do")
    suspend fun getClassRecordTrackDetail4Homework(
        @Query("testId") testId: String,
        @Query("courseId") courseId: String
    ): ApiResponse<HomeworkDetailWrapperBean>

    /**
     * courseRecordId is sent as crossCourseRecordId, the same key that saveStudentLiveRecord
     * posts.
     */
    @GET("localclassroom/selectTeachInteractionByTime/jsonNew.do")
    suspend fun getClassRecordTrackList(
        @Query("crossCourseRecordId") courseRecordId: String,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int
    ): ApiResponse<ClassRecordTrackResultBean>

    @POST("action_log/add")
    @Headers(HEADERS_LOG_ACTION_VALUE)
    suspend fun actionLogAdd(@Body actLogs: ArrayList<LogBean>): ApiResponse<String>

    @GET("live/review")
    suspend fun getClassRecordLiveReview(@Query("courseRecordId") courseRecordId: String): ApiResponse<ClassRecordLiveReview>

    @GET("pub/getClientSettingInfo.do")
    suspend fun getClientSettingInfo(): ApiResponse<SettingInfo>

    /**
     * The argument named classId is sent as the beginYear field.
     */
    @FormUrlEncoded
    @POST("app/userHomework/student/selectListByStudent.do")
    suspend fun selectListByClass(@Field("beginYear") classId: String): ApiResponse<ArrayList<ClassInfo>>

    /**
     * learnSecond is a Long and is posted as decimal text, so 90 becomes learnSecond=90.
     */
    @FormUrlEncoded
    @POST("watchLiveBroadCast/saveStudentWatchRecord.do")
    suspend fun saveStudentLiveRecord(
        @Field("crossCourseRecordId") courseRecordId: String,
        @Field("type") type: String,
        @Field("learnSecond") learnSecond: Long
    ): ApiResponse<String>

    /**
     * Uses the same dzbNo key as getHomeworkDetail.
     */
    @FormUrlEncoded
    @POST("dianzhenbi/updateDeviceVersion.do")
    suspend fun updateDeviceVersion(
        @Field("dzbNo") dzbNo: String,
        @Field("deviceVersion") deviceVersion: String
    ): ApiResponse<String>

    /**
     * Posts downloadUrl and versionName and returns a DownApkBean.
     */
    @FormUrlEncoded
    @POST("server/app/toDownloadApp.do")
    suspend fun toDownloadApp(
        @Field("downloadUrl") downloadUrl: String,
        @Field("versionName") versionName: String
    ): ApiResponse<DownApkBean>

    /**
     * Uses the same resourcePage key as getHomeworkDetail and returns PageDetailInfo.
     */
    @GET("homework/selectBackgroundPicByResourcePage.do")
    suspend fun selectBackgroundByPage(@Query("resourcePage") resourcePage: String): ApiResponse<PageDetailInfo>

    /**
     * Names its element type by its fully qualified name, as the calls below do, because those
     * bean types are not imported.
     */
    @GET("app/student/noteList.do")
    suspend fun selectHomeworkNoteList(
        @Query("lessonId") lessonId: String,
        @Query("beginYear") beginYear: String
    ): ApiResponse<ArrayList<cn.com.dratavo.a_common.data.model.bean.HomeworkNoteListBean>>

    //学期（课程）列表 VMSelectLesson
    @FormUrlEncoded
    @POST("app/homework/student/user/lesson/list.do")
    suspend fun lessonList(@Field("beginYear") beginYear: String): ApiResponse<ArrayList<cn.com.dratavo.a_common.data.model.bean.LessonBean>>

    //保存选择的学期（课程） VMSelectLesson
    @FormUrlEncoded
    @POST("app/homework/student/user/lesson/save.do")
    suspend fun lessonSave(@Field("lessonId") lessonId: String): ApiResponse<String>

    /**
     * Needs only lessonId, unlike selectHomeworkNoteList, which also sends beginYear.
     */
    @GET("app/homework/homeworkNote/list.do")
    suspend fun getHomeworkNote(
        @Query("lessonId") lessonId: String
    ): ApiResponse<ArrayList<cn.com.dratavo.a_common.data.model.bean.HomeworkNoteBean>>

    /**
     * Sends lessonId and beginYear and returns SubjectListBean items.
     */
    @GET("app/homework/publish/classList.do")
    suspend fun publishHomeworkClassList(
        @Query("lessonId") lessonId: String,
        @Query("beginYear") beginYear: String
    ): ApiResponse<ArrayList<SubjectListBean>>

    /**
     * Returns FirstNode items from the homeworknode package.
     */
    @GET("app/homework/catalog/listByBookId.do")
    suspend fun getCatalogByBookId(
        @Query("homeworkBookId") homeworkBookId: String
    ): ApiResponse<ArrayList<cn.com.dratavo.a_common.data.model.bean.homeworknode.FirstNode>>

    @GET("app/homework/publish/defaultHomework.do")
    suspend fun getDefaultHomework(
        @Query("lessonId") lessonId: String
    ): ApiResponse<cn.com.dratavo.a_common.data.model.bean.DefaultHomeworkBean>

    /**
     * Both lists become repeated form fields. For example, catalogIds [c1, c2] and classIds [k1]
     * give catalogIds=c1&catalogIds=c2&classIds=k1. An empty list sends none of its key.
     */
    @FormUrlEncoded
    @POST("app/homework/publish/save.do")
    suspend fun publishHomework(
        @Field("catalogIds") catalogIds: ArrayList<String>,
        @Field("classIds") classIds: ArrayList<String>
    ): ApiResponse<String>

    companion object {
        // Equals the KEY and VALUE constants joined by a colon. The annotations build the same
        // string by interpolation.
        const val HEADERS_NOT_CHANGE_BASEURL = "smart:homework"
        const val HEADERS_LOG_ACTION_KEY = "log_action"
        // A whole header line for @Headers. Its name part matches HEADERS_LOG_ACTION_KEY.
        const val HEADERS_LOG_ACTION_VALUE = "log_action:value"
        const val HEADERS_NOT_CHANGE_BASEURL_KEY = "smart"
        const val HEADERS_NOT_CHANGE_BASEURL_VALUE = "homework"
        // A var, not a const, so it cannot appear in an annotation and can be reassigned at
        // runtime. No method in this interface reads it.
        var SERVER_URL_CLOUD = "http://school.example:55999/schooldev/"
    }
}
