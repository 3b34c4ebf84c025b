/*
 * Callback through which DeliveryController reports each nonzero download speed it measures.
 */
package com.mm.mmsapi;

public interface DeliveryControllerListener {
	
	public void setDownloadSpeed(int speed);
}
