package com.tellato.android.common;

/**
 * The logo BaseSplashScreenActivity fades in: the main brand or one of its product lines.
 */
public enum LogoType {
    MAIN,
    ENTERTAINMENT,
    GAMES,
    WALLPAPERS
}
