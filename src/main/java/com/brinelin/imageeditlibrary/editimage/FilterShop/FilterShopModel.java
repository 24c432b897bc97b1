/*
 * Flattens the parsed shop JSON into the list the shop screen shows. Each class in filterData
 * gives one FilterGroupInfo per sub-group, carrying the class name, group name, local directory,
 * amount, size and a zip URL. The constructor copies the JSON fields, then counts groups and
 * builds the list; a null or empty filterData gives zero counts and an empty, non-null list.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

import com.brinelin.imageeditlibrary.editimage.FilterShop.json.JsonFilterData;
import com.brinelin.imageeditlibrary.editimage.FilterShop.json.JsonFilterGroupData;
import com.brinelin.imageeditlibrary.editimage.FilterShop.json.JsonFilterShopData;

import java.util.ArrayList;

public final class FilterShopModel {

    private String address;
    private String directory;
    public int totalGroupAmount;
    public int classAmount;
    public ArrayList<JsonFilterData> filterData;
    public ArrayList<FilterGroupInfo> filterGroups;

    public JsonFilterShopData shopData;

    /**
     * filterShopData must not be null. Its fields are copied before countSubGroups and
     * buildFilterGroups run, since both read filterData.
     */
    public FilterShopModel(JsonFilterShopData filterShopData) {
        this.shopData = filterShopData;
        this.address = shopData.address;
        this.directory = shopData.directory;
        this.filterData = shopData.filterData;
        // The declared sub-group counts are summed, so this can differ from filterGroups.size(),
        // which counts the entries actually built; declared 3 and 2 give 5 even if the lists hold
        // only 4.
        this.totalGroupAmount = countSubGroups();
        this.classAmount = (filterData == null) ? 0 : filterData.size();
        this.filterGroups = buildFilterGroups();
        new StringBuilder("filterGroupInfos: ").append(filterGroups.toString());
    }

    @Override
    public String toString() {
        StringBuilder buider = new StringBuilder();
        buider.append("FilterShopMode: ")
                .append("filterAddress - ").append(address)
                .append(", filterDirectory - ").append(directory)
                .append(", filterGroupTotalAmount - ").append(totalGroupAmount)
                .append(", filterGroupClassTotalAmount - ").append(classAmount);
        if (filterGroups != null) {
            buider.append(", ").append(filterGroups.toString());
        }
        return buider.toString();
    }

    private int countSubGroups() {
        int totalAmount = 0;
        if (filterData == null || filterData.size() == 0) {
            return totalAmount;
        }
        int length = filterData.size();
        for (int i = 0; i < length; i++) {
            JsonFilterData filterClass = filterData.get(i);
            totalAmount += filterClass.filterGroupSubClassAmount;
        }
        return totalAmount;
    }

    private ArrayList<FilterGroupInfo> buildFilterGroups() {
        ArrayList<FilterGroupInfo> groupInfos;
        if (filterData == null || filterData.size() == 0) {
            return new ArrayList<FilterGroupInfo>();
        }
        groupInfos = new ArrayList<FilterGroupInfo>();
        int asize = filterData.size();
        for (int i = 0; i < asize; i++) {
            JsonFilterData bfilterData = filterData.get(i);
            ArrayList<JsonFilterGroupData> subClass = bfilterData.filterGroupSubClass;
            // A class with no sub-group list adds no rows but still counts in classAmount.
            if (subClass == null) {
                continue;
            }
            int csize = subClass.size();
            for (int j = 0; j < csize; j++) {
                JsonFilterGroupData groupData = subClass.get(j);
                FilterGroupInfo info = new FilterGroupInfo();
                // The base address is joined directly to the directory name, so address must end
                // with its own separator: "base/" and "season" give "base/season.zip".
                info.zipUrl = address + groupData.filterGroupLocalDirectory + ".zip";
                info.className = bfilterData.filterGroupClass;
                info.groupName = groupData.filterGroupName;
                info.localDirectory = groupData.filterGroupLocalDirectory;
                info.totalAmount = groupData.totalAmount;
                info.size = groupData.size;
                groupInfos.add(info);
            }
        }
        return groupInfos;
    }

}
