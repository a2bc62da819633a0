/*
 * A mutable record for each polled order; count starts at 0 and payState at false, and they change
 * only through their setters, called by whatever polls the order.
 */
package com.melredor.sdk.solnomex;

/**
 * An order being polled: its id, how often it was checked, and whether it was found paid.
 */
public class OrderFind {
	private final String orderId;
	private int count;
	private boolean payState;

	public OrderFind(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId() {
		return orderId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean getPayState() {
		return payState;
	}

	public void setPayState(boolean payState) {
		this.payState = payState;
	}
}
