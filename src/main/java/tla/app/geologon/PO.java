/*
 * Holds one purchase order line with all values as strings, so total, qty and price are neither
 * parsed nor checked here. The setters fill it one field at a time.
 */
package tla.app.geologon;

import java.io.Serializable;

/**
 * One purchase order line. Serializable because POListAdapter puts it into an Intent for
 * PODetails.
 */
public class PO implements Serializable {

	/**
	 * The fixed id ties serialized forms, such as the one put into an Intent, to this class shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * pid and total have setters but no getters, so they can only be read straight from the
	 * package-private fields.
	 */
	String id, pid, uid, cid, total, cdate, cname, pname, qty, price, unit, supplier;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getCdate() {
		return cdate;
	}

	public void setCdate(String cdate) {
		this.cdate = cdate;
	}

	public String getCname() {
		return cname;
	}

	// Returns the name it stores; POList keeps it for its name list.
	public String setCname(String cname) {
		this.cname = cname;
		return cname;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getQty() {
		return qty;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getSupplier() {
		return supplier;
	}

	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}
}
