/*
 * Keeps the signed-in user's profile, session credentials and server-sent settings in one
 * SharedPreferences file named after the app_name string resource, and stores every value as a
 * String. All public getters and setters go through putData and getData. putUser and getUser move
 * the same eleven user keys in and out as a UserModel. The single-field accessors reuse those
 * keys, so writes through either path overwrite the other. The token, FCM token, parent referral,
 * timer and settings keys sit outside UserModel and are reached only through their own accessors.
 */
package com.melveno.Others

import android.content.Context
import android.content.SharedPreferences

import com.melveno.Model.UserModel
import com.melveno.R

class MySharedPrefs(val context: Context?){

    /**
     * These strings are the stored key names; renaming one orphans any value already saved under
     * the old name.
     */
    private val PARENT_REFERRAL="parent_referral"
    private val USER_ID = "user_id"
    private val USER_EMAIL = "user_email"
    private val USER_NAME = "user_name"
    private val MOBILE = "mobile"
    private val GENDER = "gender"
    private val DOB = "dob"
    private val REFERRAL_CODE = "referral_code"
    private val TOKEN = "token"
    private val USER_IMAGE = "user_image"
    private val BALANCE = "balance"
    private val EXPECTED_BALANCE = "monthly_expecting_balance"
    private val WITHDRAWAL_AMOUNT = "withdrawal_amount"
    private val TIMER_TIME = "timer_time"
    private val TIMER_DATE = "timer_date"
    private val FCM_TOKEN = "fcm_token"
    private val lastInterstialTime="last_interstitial"

    //Settings Variable Key
    private val social_facebook = "social_facebook"
    private val social_youtube = "social_youtube"
    private val social_insta = "social_insta"
    private val social_telegram = "social_telegram"
    private val social_mail = "social_mail"
    private val help_video_url = "help_video_url"
    private val block_status="block_status"
    private val minimum_withdraw="minimum_withdraw"
    private val show_google_ads_banner="show_google_ads_banner"
    private val show_google_ads_inter="show_google_ads_inter"

    /**
     * This is null whenever context is null, which makes every write a no-op and every read return
     * null instead of its default.
     */
    var sharedPref: SharedPreferences? = context?.getSharedPreferences(context.resources.getString(R.string.app_name), Context.MODE_MULTI_PROCESS)

    /**
     * apply() updates the in-memory map at once and writes to disk in the background; a null value
     * makes the editor remove the key, so later reads fall back to their default.
     */
    private fun putData(key: String, value: String?) {
        val editor: SharedPreferences.Editor? = sharedPref?.edit()
        editor?.putString(key, value)
        editor?.apply()
    }

    /**
     * defValue is returned only when the key is absent; a stored value comes back exactly as
     * saved.
     */
    private fun getData(key: String, defValue: String? = ""): String? {
        return sharedPref?.getString(key, defValue)
    }

    //Put all data
    fun putUser(userModel: UserModel?) {
        // A null userModel writes null for all eleven keys, which clears them; after that,
        // getBalance() returns its "0" default.
        putData(USER_ID, userModel?.id)
        putData(USER_NAME, userModel?.name)
        putData(USER_EMAIL, userModel?.email)
        putData(MOBILE, userModel?.mobile)
        putData(REFERRAL_CODE, userModel?.referral)
        putData(GENDER, userModel?.gender)
        putData(DOB, userModel?.dob)
        putData(USER_IMAGE, userModel?.image)
        putData(BALANCE, userModel?.balance)
        putData(EXPECTED_BALANCE, userModel?.expectedBal)
        putData(WITHDRAWAL_AMOUNT, userModel?.withdralAmount)
    }

    //Get complete user
    fun getUser(): UserModel {
        // This reads with getData's own default, so balance fields missing from storage do not
        // come back as the "0" that getBalance, getExpectedBalance and getWithdrawalAmount supply.
        val userModel = UserModel()
        userModel.id = getData(USER_ID)
        userModel.name = getData(USER_NAME)
        userModel.email = getData(USER_EMAIL)
        userModel.mobile = getData(MOBILE)
        userModel.referral = getData(REFERRAL_CODE)
        userModel.gender = getData(GENDER)
        userModel.dob = getData(DOB)
        userModel.image = getData(USER_IMAGE)
        userModel.balance = getData(BALANCE)
        userModel.withdralAmount = getData(WITHDRAWAL_AMOUNT)
        userModel.expectedBal = getData(EXPECTED_BALANCE)
        return userModel
    }

    //Get User Id
    fun getUserId(): String? {
        // Parsing attaches this value to every request under both user_id and UserID.
        return getData(USER_ID)
    }

    //Put User Id
    fun setUserId(value: String?) {
        putData(USER_ID, value)
    }

    //Get fcm token
    fun getFcmToken(): String? {
        return getData(FCM_TOKEN)
    }

    //Put fcm token
    fun setFcmToken(value: String?) {
        putData(FCM_TOKEN, value)
    }

    //Get block status
    fun getBlockStatus(): String? {
    // Parsing.post treats exactly "1" as blocked; any other value, including a missing key, counts
    // as not blocked.
    return getData(block_status)
    }

    //Put block status
    fun setBlockStatus(value: String?) {
    putData(block_status, value)
    }

    //Get minimum withdraw
    fun getMinWithdraw(): String? {
    return getData(minimum_withdraw)
    }

    //Put minimum withdraw
    fun setMinWithdraw(value: String?) {
    putData(minimum_withdraw, value)
    }

    //Get whether google banner ads show
    fun getShowGoogleAdsBanner(): String? {
    // The ad flags are kept as whatever string was set; this class does not interpret them.
    return getData(show_google_ads_banner)
    }

    //Put whether google banner ads show
    fun setShowGoogleAdsBanner(value: String?) {
    putData(show_google_ads_banner, value)
    }

    //Get whether google interstitial ads show
    fun getShowGoogleAdsInter(): String? {
    return getData(show_google_ads_inter)
    }

    //Put whether google interstitial ads show
    fun setShowGoogleAdsInter(value: String?) {
    putData(show_google_ads_inter, value)
    }

    //Get Fb Link
    fun getFbLink(): String? {
        return getData(social_facebook)
    }

    //Put Fb Link
    fun setFbLink(value: String?) {
        putData(social_facebook, value)
    }

    //Get Instagram Link
    fun getInstaLink(): String? {
        return getData(social_insta)
    }

    //Put Instagram Link
    fun setInstaLink(value: String?) {
        putData(social_insta, value)
    }

    fun getContactMail(): String? {
        return getData(social_mail)
    }

    fun setContactMail(value: String?) {
        putData(social_mail, value)
    }

    fun getHelpVideo(): String? {
        return getData(help_video_url)
    }

    fun setHelpVideo(value: String?) {
        putData(help_video_url, value)
    }

    fun getYoutubeLink(): String? {
        return getData(social_youtube)
    }

    fun setYoutubeLink(value: String?) {
        putData(social_youtube, value)
    }

    fun getTelegramLink(): String? {
        return getData(social_telegram)
    }

    fun setTelegramLink(value: String?) {
        putData(social_telegram, value)
    }

    //Get Referral Code
    fun getReferralCode(): String? {
        return getData(REFERRAL_CODE)
    }

    //Set Referral Code
    fun setReferralCode(value: String?) {
        // This shares REFERRAL_CODE with putUser, so whichever runs last wins.
        putData(REFERRAL_CODE, value)
    }

    //Get Last InterstialTime
    fun getLastInterTime(): String? {
        // The "0" default means this reads as "0" before any interstitial time has been saved.
        return getData(lastInterstialTime, "0")
    }

    //Put Last InterstialTime
    fun setLastInterTime(value: String?) {
        putData(lastInterstialTime, value)
    }

    //Get Timer Time
    fun getTimerTime(): String? {
        return getData(TIMER_TIME)
    }

    //Put Timer Time
    fun setTimerTime(value: String?) {
        putData(TIMER_TIME, value)
    }

    //Get Timer Date
    fun getTimerDate(): String? {
        return getData(TIMER_DATE)
    }

    //Put Timer Date
    fun setTimerDate(value: String?) {
        putData(TIMER_DATE, value)
    }

    //Get User Token
    fun getToken(): String? {
        // Parsing sends this value as the SecrateKey parameter on every request.
        return getData(TOKEN)
    }

    //Put User Token
    fun setToken(value: String?) {
        putData(TOKEN, value)
    }

    //Get Parent Referral
    fun getParentReferral(): String? {
        return getData(PARENT_REFERRAL)
    }

    //Put Parent Referral
    fun setParentReferral(value: String?) {
        putData(PARENT_REFERRAL, value)
    }

    //Get User Name
    fun getName(): String? {
        return getData(USER_NAME)
    }

    //Put User Name
    fun setName(value: String?) {
        putData(USER_NAME, value)
    }

    //Get User Image
    fun getImage(): String? {
        return getData(USER_IMAGE)
    }

    //Put User Image
    fun setImage(value: String?) {
        putData(USER_IMAGE, value)
    }

    //Get User Balance
    fun getBalance(): String? {
        // The three money getters default to "0", so a missing value still reads as numeric text.
        return getData(BALANCE,"0")
    }

    //Put User Balance
    fun setBalance(value: String?) {
        putData(BALANCE, value)
    }

    //Get User Expected Balance
    fun getExpectedBalance(): String? {
        return getData(EXPECTED_BALANCE,"0")
    }

    //Put User Expected Balance
    fun setExpectedBalance(value: String?) {
        putData(EXPECTED_BALANCE, value)
    }

    //Get User Withdrawal Amount
    fun getWithdrawalAmount(): String? {
        return getData(WITHDRAWAL_AMOUNT,"0")
    }

    //Put User Withdrawal Amount
    fun setWithdrawalAmount(value: String?) {
        putData(WITHDRAWAL_AMOUNT, value)
    }

}
