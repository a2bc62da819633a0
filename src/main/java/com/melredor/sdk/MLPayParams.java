/*
 * A mutable holder that the game fills. MelreDorPay sends price, currency, roleId, serverId and
 * extension to the server, and replaces orderID with the server's order id before paying.
 */
package com.melredor.sdk;

/**
 * A purchase as the game describes it. price is in cents; extension is JSON with "productId".
 */
public class MLPayParams {
	/**
	 * Set by the game but overwritten by MelreDorPay with the server's order id once the order
	 * exists.
	 */
	private String orderID;
	private String serverId;
	private String serverName;
	private String roleId;
	private String roleName;
	private int roleLevel;
	/**
	 * Whole cents: 499 is 4.99 in the currency given.
	 */
	private int price;
	private String currency;
	/**
	 * Sent to the server unchanged as the extension parameter of the order request.
	 */
	private String extension;

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}
}
