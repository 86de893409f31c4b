/*
 * Shared event key; senders and receivers must use this same string to match.
 */
package cn.com.dratavo.a_common.app.config

object LiveEventBusConfig {
    const val NOTIFY_CHECK_ANSWER_AFTER = "notify_check_answer_after"
}
