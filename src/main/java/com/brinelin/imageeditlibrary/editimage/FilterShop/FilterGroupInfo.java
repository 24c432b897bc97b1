package com.brinelin.imageeditlibrary.editimage.FilterShop;

/**
 * One filter group of the shop: where its pack is downloaded from, its names, and whether it is
 * downloaded or downloading.
 */
public class FilterGroupInfo {
    public String zipUrl;
    public String className;
    public String groupName;
    /**
     * Folder name of the group under filter/, and the key of its downloaded flag.
     */
    public String localDirectory;
    public int totalAmount;
    public String size;
    /**
     * Two separate flags: a group can be marked downloading before it is marked downloaded.
     */
    public boolean downloaded;
    public boolean downloading;
}
