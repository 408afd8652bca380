/*
 * Carries a WeChat openid and access token as a LiveEventBus event.
 */
package com.galrilia.dzxc.event

import com.jeremyliao.liveeventbus.core.LiveEvent

data class WXLoginEvent(
    var openid: String,
    var access_token: String,
):LiveEvent
