/*
 * Root Gson model for the filter shop data, holding two strings and the list of filter groups.
 * toString prints the list only when it is non-null and otherwise ends after the directory.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop.json;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonFilterShopData implements Serializable {
    private static final long serialVersionUID = 1495352766361242662L;
    public String address;
    public String directory;
    public ArrayList<JsonFilterData> filterData;

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("JsonFilterShopData[  address: ").append(this.address).append(" directory: ").append(this.directory);
        if (this.filterData != null) {
            stringBuilder.append(" filterData: ").append(this.filterData.toString());
        }
        stringBuilder.append(" ])");
        return stringBuilder.toString();
    }
}
