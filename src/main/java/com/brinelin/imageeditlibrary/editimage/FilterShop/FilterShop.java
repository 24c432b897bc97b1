package com.brinelin.imageeditlibrary.editimage.FilterShop;

import java.io.File;

public final class FilterShop {

    /**
     * Each constant's name is both a local folder name and the key the lookups below compare
     * against; a new group needs a constant here plus a branch in both getGroupFileNames and
     * getThumbnailPaths.
     */
    public enum FilterGroupLocalDirectory {
        portrait_b, // 人像
        portrait_m, // 人像
        foodie_a, // 美食
        seaside_a, // 海景
        stilllife_c, // 静物
        architecture_m, // 建筑
        outside_v, // 户外
        season // 四季
    }

    /**
     * 根据文件目录名称，获取文件的名称数组
     */
    public static String[] getGroupFileNames(String filterGroupLocalDirectory) {
        // Stays null when the name matches no constant, so callers must check. The constant's
        // string is the receiver of equals, so a null argument also gives null instead of
        // throwing.
        String[] filters = null;
        if (FilterGroupLocalDirectory.foodie_a.toString().equals(filterGroupLocalDirectory)) {
            filters = FilterShopPaths.foodieLut;
        } else if (FilterGroupLocalDirectory.portrait_b.toString().equals(filterGroupLocalDirectory)) {
            filters = FilterShopPaths.portraitLutBasic;
        } else if (FilterGroupLocalDirectory.seaside_a.toString().equals(filterGroupLocalDirectory)) {
            filters = FilterShopPaths.seasideLut;
        } else if (FilterGroupLocalDirectory.stilllife_c.toString().equals(filterGroupLocalDirectory)) {
            filters = FilterShopPaths.stillLifeLut;
        } else if (FilterGroupLocalDirectory.architecture_m.toString().equals(filterGroupLocalDirectory)) {
            filters = FilterShopPaths.architectureLut;
        } else if (FilterGroupLocalDirectory.outside_v.toString().equals(filterGroupLocalDirectory)) {
            filters = FilterShopPaths.outsideLut;
        } else if (FilterGroupLocalDirectory.season.toString().equals(filterGroupLocalDirectory)) {
            filters = FilterShopPaths.seasonLut;
        } else if (FilterGroupLocalDirectory.portrait_m.toString().equals(filterGroupLocalDirectory)) {
            filters = FilterShopPaths.portraitLutMood;
        }
        return filters;
    }

    /**
     * 获取所点击的滤镜分类的真实路径：具体滤镜文件地址
     */
    public static String[] getFilterPaths(String filterPath, String fileDirectory) {
        // Uses the same lookup as getGroupFileNames, so this path list always lines up one to one
        // with that method's file-name array.
        String[] filterGroups = getGroupFileNames(fileDirectory);
        if (filterGroups == null) {
            throw new RuntimeException("filterGroup = null");
        }

        // Example: filterPath "/data/files", directory "season" and file name f give
        // "/data/files/filter/season/f" on Android, where File.separator is "/".
        String filterRealPath = "filter" + "/" + fileDirectory;
        String[] filterGroupPaths = new String[filterGroups.length];
        for (int i = 0; i < filterGroupPaths.length; i++) {
            filterGroupPaths[i] = filterPath + File.separator
                    + filterRealPath + File.separator + filterGroups[i];
        }
        return filterGroupPaths;
    }

    /**
     * 获取所点击的滤镜分类的真实路径：缩略图地址
     */
    public static String[] getThumbnailPaths(String filterPath, String fileDirectory) {
        // Same branch order as getGroupFileNames, but over the thumbnail lists; the two chains are
        // separate, so a group added to one must also be added to the other.
        String[] filterGroups = null;
        if (FilterGroupLocalDirectory.foodie_a.toString().equals(fileDirectory)) {
            filterGroups = FilterShopPaths.foodieThumb;
        } else if (FilterGroupLocalDirectory.portrait_b.toString().equals(fileDirectory)) {
            filterGroups = FilterShopPaths.portraitThumbBasic;
        } else if (FilterGroupLocalDirectory.seaside_a.toString().equals(fileDirectory)) {
            filterGroups = FilterShopPaths.seasideThumb;
        } else if (FilterGroupLocalDirectory.stilllife_c.toString().equals(fileDirectory)) {
            filterGroups = FilterShopPaths.stillLifeThumb;
        } else if (FilterGroupLocalDirectory.architecture_m.toString().equals(fileDirectory)) {
            filterGroups = FilterShopPaths.architectureThumb;
        } else if (FilterGroupLocalDirectory.outside_v.toString().equals(fileDirectory)) {
            filterGroups = FilterShopPaths.outsideThumb;
        } else if (FilterGroupLocalDirectory.season.toString().equals(fileDirectory)) {
            filterGroups = FilterShopPaths.seasonThumb;
        } else if (FilterGroupLocalDirectory.portrait_m.toString().equals(fileDirectory)) {
            filterGroups = FilterShopPaths.portraitThumbMood;
        }
        if (filterGroups == null) {
            throw new RuntimeException("filterGroupThumb = null");
        }

        // Built exactly as in getFilterPaths, so thumbnails sit in the same group folder as the
        // LUT files.
        String filterRealPath = "filter" + "/" + fileDirectory;
        String[] filterGroupPaths = new String[filterGroups.length];
        for (int i = 0; i < filterGroupPaths.length; i++) {
            filterGroupPaths[i] = filterPath + File.separator
                    + filterRealPath + File.separator + filterGroups[i];
        }
        return filterGroupPaths;
    }
}
