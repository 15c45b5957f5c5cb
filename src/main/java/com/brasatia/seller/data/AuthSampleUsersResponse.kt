/*
 * Wraps a list of sample users; a missing users field decodes as empty.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthSampleUsersResponse(val users: List<AuthSampleUser> = emptyList())
