/*
 * Keeps a private accessor returning the default locale.
 */
package com.syrivan.utils;

import java.util.Locale;

/**
 * Локализация.
 */
public class Localization {

    private static Locale getLocale()
    {
        return Locale.getDefault();
    }
}
