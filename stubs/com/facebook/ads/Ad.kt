// Stand-in for com.facebook.ads.Ad (Audience Network SDK): what every ad callback names as its
// source. The stand-in AdView and InterstitialAd are Ads.
package com.facebook.ads

interface Ad
