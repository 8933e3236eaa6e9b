/*
 * Empty open base type that UpdateUserInfoRequest accepts and then checks by subtype.
 */
package com.jalnetro.jalnetro.api.request

open class UserUpdateModel {

}
