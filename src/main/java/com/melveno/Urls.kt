/*
 * Builds the full server endpoint strings that other code reads as plain strings. The host prefix
 * MAIN is read once from the system property melveno.api.main and falls back to a built-in
 * default. Each endpoint is the API root (MAIN plus adminpanel/api/) followed by a fixed path; the
 * privacy policy page hangs directly off MAIN instead. Fields first get values from the hard-coded
 * root, and then init rebuilds all of them from MAIN. The setters are private, so code outside
 * this object can only read these values.
 */
package com.melveno

object Urls {

    /**
     * Read once, when the object is first initialized, so the property has to be set before any
     * code touches Urls. Endpoints are joined by plain concatenation, so an override needs a
     * trailing slash; for a host value H/, Login becomes H/adminpanel/api/userlogin.
     */
    private val MAIN = System.getProperty("melveno.api.main", "https://earnapp.example/")
    /**
     * This starting value only feeds the field initializers below. Kotlin runs initializers and
     * the init block in source order, so init replaces it with a root derived from MAIN.
     */
    private var BASE_URL: String = "https://earnapp.example/adminpanel/api/"
    var IMAGE_CATEGORY: String = BASE_URL + "imagecategory"
        private set
    var IMAGE_LIST: String = BASE_URL + "imagelist"
        private set
    var VIDEO_CATEGORY: String = BASE_URL + "videocategory"
        private set
    var VIDEO_LIST: String = BASE_URL + "videolist"
        private set
    var UPDATE_WHATSAPP_SHARE: String = BASE_URL + "updatewhatsapp"
        private set
    var IMAGE_LIKE: String = BASE_URL + "imagelike"
        private set
    var VIDEO_LIKE: String = BASE_URL + "videolike"
        private set
    var UPDATE_PROFILE: String = BASE_URL + "updateprofile"
        private set
    var Login: String = BASE_URL + "userlogin"
        private set
    var REGISTER: String = BASE_URL + "userregister"
        private set
    var Home: String = BASE_URL + "home"
        private set
    var SpinAct: String = BASE_URL + "spin"
        private set
    var lootoffer: String = BASE_URL + "lootoffer"
        private set
    var shopingoffer: String = BASE_URL + "shoppingoffer"
        private set
    var spincheck: String = BASE_URL + "spincheck"
        private set
    var addbank: String = BASE_URL + "addbank"
        private set
    var faq: String = BASE_URL + "faq"
        private set
    var viewuserdetails: String = BASE_URL + "viewuserdetails"
        private set
    var changepassword: String = BASE_URL + "changepassword"
        private set
    var refernEarn: String = BASE_URL + "promoff"
        private set
    var redeemSpin: String = BASE_URL + "redeemSpin"
        private set
    var CHECK_PASS: String = BASE_URL + "checkpass"
        private set
    var TOGGLE_CHANGE: String = BASE_URL + "tooglechange"
        private set
    var MY_BALANCE: String = BASE_URL + "mybal"
        private set
    var UPDATE_VIDEO_VIEW: String = BASE_URL + "updatevideoview"
        private set
    var MY_NETWORK: String = BASE_URL + "tree"
        private set
    var LEVEL_ONE: String = BASE_URL + "Level1"
        private set
    var TRANSFER_TO_MAIN: String = BASE_URL + "TransferToMain"
        private set
    var WITHDRAW_BALANCE: String = BASE_URL + "wthbal"
        private set
    var VIDEO_POINT: String = BASE_URL + "videopoint"
        private set
    var NOTIFICATION: String = BASE_URL + "GetNotification"
        private set
    var TERMS: String = BASE_URL + "terms"
        private set
    var ABOUT_US: String = BASE_URL + "aboutus"
        private set
    /**
     * Built from MAIN rather than BASE_URL, so it points at a static page next to the admin panel
     * and not at an API route.
     */
    var PRIVACY_POLICY: String = MAIN + "privacy_policy.html"
        private set
    var FORGOT_PASSWORD: String = BASE_URL + "forgotpassword"
        private set
    var fcmtoken: String = BASE_URL + "fcmtoken"
        private set
    var GET_COUPON: String = BASE_URL + "GetCoupon"
        private set
    var COUPON_USED: String = BASE_URL + "CouponUsed"
        private set
    var DAILY_CHECKIN: String = BASE_URL + "DailyCheckIn"
        private set
    var FREE_SPIN_UPDATE: String = BASE_URL + "FreeSpinUpdate"
        private set

    /**
     * Needed because the field initializers above already ran against the hard-coded root. Without
     * this block, an overridden melveno.api.main would change only PRIVACY_POLICY and leave every
     * API call on the default host.
     */
    init {

        // The root has to be reassigned first, because every line after it reads BASE_URL.
        BASE_URL = MAIN + "adminpanel/api/"

        IMAGE_CATEGORY = BASE_URL + "imagecategory"

        IMAGE_LIST = BASE_URL + "imagelist"

        VIDEO_CATEGORY = BASE_URL + "videocategory"

        VIDEO_LIST = BASE_URL + "videolist"

        UPDATE_WHATSAPP_SHARE = BASE_URL + "updatewhatsapp"

        IMAGE_LIKE = BASE_URL + "imagelike"

        VIDEO_LIKE = BASE_URL + "videolike"

        UPDATE_PROFILE = BASE_URL + "updateprofile"

        Login = BASE_URL + "userlogin"

        REGISTER = BASE_URL + "userregister"

        Home = BASE_URL + "home"

        SpinAct = BASE_URL + "spin"

        lootoffer = BASE_URL + "lootoffer"

        shopingoffer = BASE_URL + "shoppingoffer"

        spincheck = BASE_URL + "spincheck"

        addbank = BASE_URL + "addbank"

        faq = BASE_URL + "faq"

        viewuserdetails = BASE_URL + "viewuserdetails"

        changepassword = BASE_URL + "changepassword"

        refernEarn = BASE_URL + "promoff"

        redeemSpin = BASE_URL + "redeemSpin"

        CHECK_PASS = BASE_URL + "checkpass"

        TOGGLE_CHANGE = BASE_URL + "tooglechange"

        MY_BALANCE = BASE_URL + "mybal"

        UPDATE_VIDEO_VIEW = BASE_URL + "updatevideoview"

        MY_NETWORK = BASE_URL + "tree"

        LEVEL_ONE = BASE_URL + "Level1"

        TRANSFER_TO_MAIN = BASE_URL + "TransferToMain"

        WITHDRAW_BALANCE = BASE_URL + "wthbal"

        VIDEO_POINT = BASE_URL + "videopoint"

        NOTIFICATION = BASE_URL + "GetNotification"

        TERMS = BASE_URL + "terms"

        ABOUT_US = BASE_URL + "aboutus"

        // Rebuilt from MAIN like its initializer; it is the only endpoint here that does not go
        // through BASE_URL.
        PRIVACY_POLICY = MAIN + "privacy_policy.html"

        FORGOT_PASSWORD = BASE_URL + "forgotpassword"

        fcmtoken = BASE_URL + "fcmtoken"

        GET_COUPON = BASE_URL + "GetCoupon"

        COUPON_USED = BASE_URL + "CouponUsed"

        DAILY_CHECKIN = BASE_URL + "DailyCheckIn"

        // A new endpoint needs both a field initializer and a line in this block; otherwise it
        // keeps the default root when MAIN is overridden.
        FREE_SPIN_UPDATE = BASE_URL + "FreeSpinUpdate"
    }
}
