package com.instabug.library.model.v3Session

/**
 * The session that is running now, kept in memory.
 */
data class IBGInMemorySession(val id: String)
