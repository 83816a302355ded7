/*
 * Represents a signed-in account with its role, contact data, registration date, optional sign-in
 * and customer tokens and an in-memory avatar bitmap. Instances become JSON through toJson and are
 * rebuilt with the companion's fromJson, both using mappers from JsonMapperFactory. equals,
 * hashCode and toString cover all nine properties. loadAvatarInto fills an ImageView from the
 * avatar file in the workspace and falls back to a drawable resource when no usable image can be
 * decoded.
 */
package com.at.prironor.model.entity

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.at.prironor.R
import shared.utils.CommonUtils
import app.map.tile.AppUtils
import app.mapdb.WorkspaceFiles
import com.at.prironor.json.JsonMapperFactory
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.IOException
import java.util.Date

/**
 * Lets fromJson accept JSON that holds properties this class does not declare.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class User {
  var id: String
  var role = Role.USER
    get
    set(role) { field = role }
  var username: String
  var email: String
  var registrationDate: Date
  var ignRandoCustomerToken: String? = null
    get
    set(ignRandoCustomerToken) { field = ignRandoCustomerToken }
  var socialSignInProvider: String? = null
    get
    set(socialSignInProvider) { field = socialSignInProvider }
  var socialSignInUserId: String? = null
    get
    set(socialSignInUserId) { field = socialSignInUserId }
  var avatar: Bitmap? = null
    get
    set(avatar) { field = avatar }

  enum class Role {
    USER,
    MODERATOR,
    ADMIN;

    /**
     * Only MODERATOR and ADMIN count as staff; USER does not.
     */
    val isStaff: Boolean
      get() = this == MODERATOR || this == ADMIN

    companion object
  }

  /**
   * Only id, username, email and registrationDate are required; role falls back to USER and the
   * remaining properties to null.
   */
  constructor(id: String, role: Role = Role.USER, username: String, email: String, registrationDate: Date, ignRandoCustomerToken: String? = null, socialSignInProvider: String? = null, socialSignInUserId: String? = null, avatar: Bitmap? = null) {
    this.id = id
    this.role = role
    this.username = username
    this.email = email
    this.registrationDate = registrationDate
    this.ignRandoCustomerToken = ignRandoCustomerToken
    this.socialSignInProvider = socialSignInProvider
    this.socialSignInUserId = socialSignInUserId
    this.avatar = avatar
  }

  /**
   * Returns true only when a bitmap was decoded from the workspace avatar file and shown. A
   * missing file, or a bitmap that is null or has zero width or height, shows
   * unscaledDefaultDrawable instead and returns false. The avatar property is not read here.
   */
  fun loadAvatarInto(context: Context, imageView: ImageView, imgWidth: Int, imgHeight: Int, unscaledDefaultDrawable: Int = R.drawable.ic_user_profile_light_big): Boolean {
    val avatarFile = WorkspaceFiles.avatarFile(context)
    if (avatarFile.exists()) {
      // imgWidth and imgHeight are given in dp and converted to pixels with CommonUtils.dpToPx
      // before they reach decodeScaledFile.
      val bm = AppUtils.decodeScaledFile(avatarFile, CommonUtils.dpToPx(context, imgWidth),
              CommonUtils.dpToPx(context, imgHeight))

      if (bm != null && bm.width > 0 && bm.height > 0) {
        imageView.setImageBitmap(bm)
        return true
      } else {
        imageView.setImageResource(unscaledDefaultDrawable)
      }
    } else {
      imageView.setImageResource(unscaledDefaultDrawable)
    }
    return false
  }

  fun toJson(): String {
    // Serializes with the mapper held in the companion object.
    return mapper.writeValueAsString(this)
  }

  override fun equals(o: Any?): Boolean {
    if (this === o) return true
    if (o == null || javaClass != o.javaClass) return false

    val user = o as User

    if (if (id != null) id != user.id else user.id != null) return false
    // Role is an enum, so comparing by identity is enough.
    if (role !== user.role) return false
    if (if (username != null) username != user.username else user.username != null) return false
    if (if (email != null) email != user.email else user.email != null) return false
    if (if (registrationDate != null) registrationDate != user.registrationDate else user.registrationDate != null) return false
    if (if (ignRandoCustomerToken != null) ignRandoCustomerToken != user.ignRandoCustomerToken else user.ignRandoCustomerToken != null) return false
    if (if (socialSignInProvider != null) socialSignInProvider != user.socialSignInProvider else user.socialSignInProvider != null) return false
    if (if (socialSignInUserId != null) socialSignInUserId != user.socialSignInUserId else user.socialSignInUserId != null) return false
    return if (if (avatar != null) avatar != user.avatar else user.avatar != null) false else true
  }

  override fun hashCode(): Int {
    var result = if (id != null) id!!.hashCode() else 0
    result = 31 * result + if (role != null) role!!.hashCode() else 0
    result = 31 * result + if (username != null) username!!.hashCode() else 0
    result = 31 * result + if (email != null) email!!.hashCode() else 0
    result = 31 * result + if (registrationDate != null) registrationDate!!.hashCode() else 0
    result = 31 * result + if (ignRandoCustomerToken != null) ignRandoCustomerToken!!.hashCode() else 0
    result = 31 * result + if (socialSignInProvider != null) socialSignInProvider!!.hashCode() else 0
    result = 31 * result + if (socialSignInUserId != null) socialSignInUserId!!.hashCode() else 0
    result = 31 * result + if (avatar != null) avatar!!.hashCode() else 0
    return result
  }

  override fun toString(): String {
    return "User(id=" + id + ", role=" + role + ", username=" + username + ", email=" + email + ", registrationDate=" + registrationDate + ", ignRandoCustomerToken=" + ignRandoCustomerToken + ", socialSignInProvider=" + socialSignInProvider + ", socialSignInUserId=" + socialSignInUserId + ", avatar=" + avatar + ")"
  }


  companion object {

    private val mapper = JsonMapperFactory.createMapper()

    /**
     * Returns null instead of throwing when parsing fails with an IOException or a
     * NullPointerException, after printing the stack trace. Each call creates a fresh mapper
     * rather than using the companion's.
     */
    fun fromJson(jsonString: String): User? {
      try {
        val mapper = JsonMapperFactory.createMapper()
        return mapper.readValue(jsonString, User::class.java)
      } catch (e: IOException) {
        e.printStackTrace()
      } catch (e: NullPointerException) {
        e.printStackTrace()
      }

      return null
    }

  }


}
