package com.instabug.library.model.v3Session

object IBGSessionMapper {
    /**
     * A session id is only unique within one app, so the composite id joins the app token and the
     * session id.
     */
    fun getCompositeSessionId(session: IBGInMemorySession, appToken: String): String = "$appToken-${session.id}"
}
