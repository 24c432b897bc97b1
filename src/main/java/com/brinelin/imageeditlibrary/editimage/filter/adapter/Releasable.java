/*
 * Single-method contract the filter adapters implement to free resources.
 */
package com.brinelin.imageeditlibrary.editimage.filter.adapter;

public interface Releasable {
	
	void release();

}
