/*
 * Plain string holder with getters and setters. The same type carries either customer fields or
 * notes type fields, and the other group is simply left null.
 */
package tla.app.geologon;

import java.io.Serializable;

/**
 * One customer, or one notes type, as the lists and spinners hold it. Serializable because
 * CheckinAdapter puts it into an Intent.
 */
public class Customer implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The coordinates and phone number are kept as strings, with no parsing or checking in this
	 * class.
	 */
	String cid, cust_name, address, phone_no, lat, lon;
	String notes_type_code, notes_type_description;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCust_name() {
		return cust_name;
	}

	public void setCust_name(String cust_name) {
		this.cust_name = cust_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone_no() {
		return phone_no;
	}

	public void setPhone_no(String phone_no) {
		this.phone_no = phone_no;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getNotes_type_code() {
		return notes_type_code;
	}

	public void setNotes_type_code(String notes_type_code) {
		this.notes_type_code = notes_type_code;
	}

	/**
	 * The description has a setter but no getter, so code in the package reads the field directly,
	 * if it reads it at all.
	 */
	public void setNotes_type_description(String notes_type_description) {
		this.notes_type_description = notes_type_description;
	}
}
