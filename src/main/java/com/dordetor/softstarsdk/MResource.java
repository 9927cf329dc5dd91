package com.dordetor.softstarsdk;

import android.content.Context;

/**
 * Looks up a resource of this package by its type and name, so the SDK's screens need no R class.
 */
public class MResource {
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
