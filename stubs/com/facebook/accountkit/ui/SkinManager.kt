// Stand-in for com.facebook.accountkit.ui.SkinManager (Account Kit SDK): the look of the
// verification screen. The stand-in AccountKitActivity shows no screen, so it is only carried.
package com.facebook.accountkit.ui

/**
 * None of the arguments is kept, where the SDK's SkinManager styles its screen with them.
 */
class SkinManager(
    skin: Skin,
    primaryColor: Int,
    backgroundImage: Int,
    tint: Tint,
    tintIntensity: Double
) {
    enum class Skin {
        CLASSIC
    }

    enum class Tint {
        WHITE
    }
}
