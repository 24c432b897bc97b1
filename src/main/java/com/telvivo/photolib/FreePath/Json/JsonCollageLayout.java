/*
 * Serializable description of one collage template: an ID plus lists of points, frames, move
 * buttons and direction vectors that refer to each other by string ID. The lists start as shared
 * immutable empty lists, so buildList must run before anything is added to them.
 */
package com.telvivo.photolib.FreePath.Json;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 描述一个模板
 */
public class JsonCollageLayout  implements Serializable{

    private static final long serialVersionUID = 6105304537151791840L;

    // 表示本模板的ID
    public String id;
    
    // 在此列出所有点
    public List<JsonPoint> points = Collections.emptyList();
    
    // 在此列出所有图片框
    public List<JsonFrame> frames = Collections.emptyList();
    
    // 移动按钮
    public List<JsonMoveButton> moveButtons = Collections.emptyList();
    
    // 移动的方向向量
    public List<JsonVector> vectors = Collections.emptyList();

    /**
     * Replaces all four lists with new mutable LinkedLists and drops any existing contents, so
     * call it once before filling the template.
     */
    public void buildList() {
        this.points = new LinkedList<JsonPoint>();
        this.vectors = new LinkedList<JsonVector>();
        this.frames = new LinkedList<JsonFrame>();
        this.moveButtons = new LinkedList<JsonMoveButton>();
    }
    
    @Override
    public String toString() {
        String s = "JsoncllageLayout[ id: " + id + ", points: " + points.toString()
                + ", frames: " + frames.toString()
                + ", moveButtons: " + moveButtons.toString()
                + ", vectors: " + vectors.toString()
                + " ]";
        
        return "" + s;
    }
    
}
