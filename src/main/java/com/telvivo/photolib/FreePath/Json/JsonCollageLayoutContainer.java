/*
 * Serializable root that holds every template in one list; toString requires layoutList to be
 * non-null because it prints the list directly.
 */
package com.telvivo.photolib.FreePath.Json;

import java.io.Serializable;
import java.util.List;

public class JsonCollageLayoutContainer implements Serializable{

    private static final long serialVersionUID = -1603720791724883365L;

    // 所有类型模板列表
    public List<JsonCollageLayout> layoutList;
    
    @Override
    public String toString() {
        String s = "JsonCllageLayoutContainer[  layoutList: " + layoutList.toString() + " ])";
        
        return "" + s;
    }
}
