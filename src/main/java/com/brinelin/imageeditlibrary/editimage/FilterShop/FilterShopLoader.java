/*
 * Parses the bundled FilterShopData.json asset into a JsonFilterShopData tree with Gson.
 * loadFilterShopData opens the asset and passes the reader to parseFilterShopData, which closes it
 * whether parsing succeeds or throws.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

import android.content.Context;

import com.brinelin.imageeditlibrary.editimage.FilterShop.json.JsonFilterShopData;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads the filter shop data from the bundled JSON asset.
 */
public final class FilterShopLoader {
    /**
     * Returns null when the asset cannot be opened, because that IOException is only printed. A
     * Gson parse error is unchecked and is not caught here, so it reaches the caller.
     */
    public static JsonFilterShopData loadFilterShopData(Context context) {
        JsonFilterShopData jsonFilterShopData = null;
        try {
            jsonFilterShopData = parseFilterShopData(new InputStreamReader(context.getResources().getAssets().open("FilterShopData.json")));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonFilterShopData;
    }

    private static JsonFilterShopData parseFilterShopData(Reader json) {
        Gson gson = new Gson();
        JsonFilterShopData filterShopData = null;
        try {
            filterShopData = gson.fromJson(json, JsonFilterShopData.class);
            try {
                json.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Throwable th) {
            try {
                json.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            // The original failure is rethrown after closing, so an error from close never
            // replaces the parse error.
            throw th;
        }
        return filterShopData;
    }
}
