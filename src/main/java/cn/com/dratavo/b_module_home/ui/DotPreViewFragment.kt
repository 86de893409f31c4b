package cn.com.dratavo.b_module_home.ui

/**
 * Key strings used to pass the current course, class, lesson, homework, test and note between
 * screens.
 */
const val CURRENT_COURSE_ID = "current_courseId"

const val CURRENT_CLASS_ID = "current_classId"

const val CURRENT_LESSON_ID = "current_lessonId"

const val CURRENT_HOMEWORK_NAME = "current_homework_name"

const val CURRENT_TEST_ID = "current_testId"

const val CURRENT_NOTE_ID = "current_noteId"

const val RESOURCE_PAGE = "resource_page"

const val FROM = "FROM"

const val MAIN = "MAIN"
