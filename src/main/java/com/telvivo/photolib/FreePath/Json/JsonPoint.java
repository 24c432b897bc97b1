/*
 * Serializable template point with fractional coordinates and optional links, by ID, to a parallel
 * vector or to a vector it lies on at a given scalar.
 */
package com.telvivo.photolib.FreePath.Json;

import java.io.Serializable;

/**
 * 一个点包含ID, x, y三个属性，分别代表这个点的唯一标识、x坐标分量以及y坐标分量。另外它有四个可选的属性：movable,
 * crossVector, scalar, vector。
 * movable="NO"时，代表这个点不能被移动，否则默认可以移动。
 */
public class JsonPoint implements Serializable {

    private static final long serialVersionUID = -7506495948253272300L;

    // 点的ID
    public String id;

    // x坐标分量，内部使用float
    public float x;

    // y坐标分量，内部使用float
    public float y;

    // 是否可以移动,YES、NO,默认YES
    public String movable;

    // 与之平行的Vector名，默认无
    public String crossVector;

    // 比例是多少，默认无
    public float scalar;

    // 在哪个Vector上
    public String vector;
    
    // 是否可以移动，若movable="NO"，返回false
    public boolean isMovable() {
        // The check ignores case, so "no" also locks the point; a null movable yields true because
        // the literal is the receiver of equalsIgnoreCase.
        return !"NO".equalsIgnoreCase(movable);
    }

    @Override
    public String toString() {
        return "JsonPoint[  id: " + id
        		+ " x:" + x 
        		+ " y:" + y
        		+ " movable:" + movable
        		+ " crossVector:" + crossVector
        		+ " scalar:" + scalar
        		+ " vector:" + vector
        		+ " ]";
    }
}
