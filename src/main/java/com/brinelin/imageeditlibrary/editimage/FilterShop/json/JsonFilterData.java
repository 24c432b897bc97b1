/*
 * Serializable Gson model for one filter group. It holds the group's class name, its sub-groups
 * and a separate integer count. toString shows the sub-group list only when it is non-null. The
 * count is a separate field, so nothing here keeps it equal to the list size.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop.json;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonFilterData implements Serializable {
    private static final long serialVersionUID = -4629181588039377356L;
    public String filterGroupClass;
    public ArrayList<JsonFilterGroupData> filterGroupSubClass;
    public int filterGroupSubClassAmount;

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("JsonFilterData[  filterGroupClass: ").append(this.filterGroupClass);
        if (this.filterGroupSubClass != null) {
            stringBuilder.append(" filterGroupSubClass: ").append(this.filterGroupSubClass);
        }
        stringBuilder.append(" filterGroupSubClassAmount: ").append(this.filterGroupSubClassAmount).append(" ]");
        return stringBuilder.toString();
    }
}
