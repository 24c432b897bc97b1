package com.brinelin.imageeditlibrary.editimage.FilterShop.json;

import java.io.Serializable;

/**
 * One group of a filter class in FilterShopData.json; Gson fills the fields by name.
 */
public class JsonFilterGroupData implements Serializable {
    /**
     * The field names must match the JSON keys, or Gson leaves those fields at null or 0.
     */
    public String filterGroupName;
    public String filterGroupLocalDirectory;
    public int totalAmount;
    public String size;
}
